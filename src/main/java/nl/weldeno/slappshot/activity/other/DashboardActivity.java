package nl.weldeno.slappshot.activity.other;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.LinearLayout;

import nl.weldeno.slappshot.R;
import nl.weldeno.slappshot.activity.support.BaseNavigationDrawerActivity;
import nl.weldeno.slappshot.support.database.StandardFunctions;
import nl.weldeno.slappshot.support.view.WidgetView;
import nl.weldeno.slappshot.widget.FavoritesWidget;
import nl.weldeno.slappshot.widget.PersonWidget;
import nl.weldeno.slappshot.widget.QuickLinksWidget;
import nl.weldeno.slappshot.widget.RecentVisitedWidget;
import nl.weldeno.slappshot.widget.ResultsWidget;
import nl.weldeno.slappshot.widget.ScheduleWidget;
import nl.weldeno.slappshot.widget.TemplateWidget;

/**
 * Home screen: the cards of widget/ stacked in WidgetView hosts, and the new-version dialogs that
 * SplashScreenActivity asks for through the extras NewVersion and NewVersionInPlayStore.
 */
public class DashboardActivity extends BaseNavigationDrawerActivity {
    public static final String TAG = "DashboardActivity";
    public static final int REQUEST_PERSON = 1;

    LinearLayout dashboardLinearLayout;
    FavoritesWidget favoritesWidget;
    RecentVisitedWidget recentVisitedWidget;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        toolbar.setTitle(R.string.dashboard);

        ViewStub stub = findViewById(R.id.content_stub);
        stub.setLayoutResource(R.layout.content_dashboard);
        stub.inflate();
        dashboardLinearLayout = findViewById(R.id.dashboardLinearLayout);
        buildWidgets();

        // Only on a fresh start, not when the screen is recreated.
        Bundle extras = getIntent().getExtras();
        if (savedInstanceState == null && extras != null) {
            if (extras.getInt("NewVersionInPlayStore", 0) > 0) {
                showNewVersionInPlayStoreDialog(extras.getInt("NewVersionInPlayStore"));
            } else if (extras.getBoolean("NewVersion", false)) {
                showNewVersionDialog();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Objects may have been visited or made favourite on the screens opened from here.
        favoritesWidget.updateFavoriteWidget();
        favoritesWidget.setButtonVisibility(favoritesWidget.getNumberOfFavorites() > 0 ? View.VISIBLE : View.GONE);
        recentVisitedWidget.updateRecentVisitedWidget();
        recentVisitedWidget.setButtonVisibility(recentVisitedWidget.getNumberOfVisitedObjects() > 0 ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A person was chosen from the person card or the drawer: the cards and the drawer depend on it.
        if (requestCode == REQUEST_PERSON && resultCode == RESULT_OK) {
            recreate();
        }
    }

    private void buildWidgets() {
        dashboardLinearLayout.removeAllViews();
        favoritesWidget = new FavoritesWidget(this);
        recentVisitedWidget = new RecentVisitedWidget(this);
        TemplateWidget[] widgets = {new PersonWidget(this), new QuickLinksWidget(this), new ScheduleWidget(this),
                new ResultsWidget(this), favoritesWidget, recentVisitedWidget};
        for (TemplateWidget widget : widgets) {
            WidgetView widgetView = new WidgetView(this);
            widgetView.setWidget(widget);
            // Later visibility changes of the card (after its data arrived) go to its host.
            widget.setWidgetView(widgetView);
            dashboardLinearLayout.addView(widgetView);
        }
    }

    /**
     * After an update of the app: what is new.
     */
    private void showNewVersionDialog() {
        final Dialog dialog = new Dialog(this, R.style.Dialog);
        dialog.setContentView(R.layout.dialog_new_version);
        dialog.setTitle(R.string.newVersionTitle);
        // Shown once per release.
        StandardFunctions.updateAttributeValue(this, "Release", "New Release", "false");
        dialog.findViewById(R.id.dialogButtonOK).setOnClickListener(v -> dialog.dismiss());
        dialog.findViewById(R.id.dialogButtonReadMore).setOnClickListener(v -> {
            dialog.dismiss();
            openStore();
        });
        dialog.show();
    }

    /**
     * A newer release is in the store: 1 = recommended, 2 = below the minimal version, no way past.
     */
    private void showNewVersionInPlayStoreDialog(int code) {
        final Dialog dialog = new Dialog(this, R.style.Dialog);
        dialog.setContentView(R.layout.dialog_new_version_in_playstore);
        dialog.setTitle(R.string.newVersionInPlayStoreTitle);
        dialog.findViewById(R.id.dialogButtonDownload).setOnClickListener(v -> openStore());
        Button notNow = dialog.findViewById(R.id.dialogButtonNotNow);
        notNow.setOnClickListener(v -> dialog.dismiss());
        if (code == 2) {
            notNow.setVisibility(View.GONE);
            dialog.setCancelable(false);
        }
        dialog.show();
    }

    private void openStore() {
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=nl.weldeno.slappshot")));
        } catch (ActivityNotFoundException anfe) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=nl.weldeno.slappshot")));
        }
    }
}
