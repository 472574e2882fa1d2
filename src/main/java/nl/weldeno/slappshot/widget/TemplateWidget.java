/*
 * Base for widgets that keep a context, inflate a subclass's content layout, and hold title and
 * button visibility and click intents for a host WidgetView. The context constructor inflates at
 * once, calling the overridable getWidgetContentLayout before any subclass field is initialised.
 * The visibility setters store the value and forward it only when a host view is attached, so a
 * host attached later can read it through the getters.
 */
package nl.weldeno.slappshot.widget;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import nl.weldeno.slappshot.R;
import nl.weldeno.slappshot.support.view.WidgetView;

public abstract class TemplateWidget {
    protected Context mContext;
    protected WidgetView widgetView;
    protected LinearLayout widgetContentView;
    private LayoutInflater mInflater;
    int titleVisibility = LinearLayout.VISIBLE;
    int buttonVisibility = LinearLayout.VISIBLE;

    public TemplateWidget(Context context) {
        mContext = context;
        initiateWidgetContentView();
    }

    /**
     * Leaves the context and content view null. mContext must be set before
     * initiateWidgetContentView can run.
     */
    public TemplateWidget() {

    }

    public abstract String getTitle();
    public abstract String getButtonText();

    public void setWidgetView(WidgetView widgetView) {
        this.widgetView = widgetView;
    }

    public WidgetView getWidgetView() {
        return widgetView;
    }

    public void initiateWidgetContentView() {
        mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with no parent, so the content can be added to a host view later.
        widgetContentView = (LinearLayout) mInflater.inflate(getWidgetContentLayout(), null);
    }

    public int getWidgetContentLayout() {
        return R.layout.widget_content_placeholder;
    }

    public LinearLayout getWidgetContentView() {
        return widgetContentView;
    }

    public void setTitleVisibility(int visibility) {
        titleVisibility = visibility;
        if (widgetView != null) { widgetView.setTitleVisibility(titleVisibility); }
    }

    public int getTitleVisibility() {
        return titleVisibility;
    }

    public void setButtonVisibility(int visibility) {
        buttonVisibility = visibility;
        if (widgetView != null) { widgetView.setButtonVisibility(buttonVisibility); }

    }

    public int getButtonVisibility() {
        return buttonVisibility;
    }

    /**
     * Null means the widget supplies no intent for a title click.
     */
    public Intent getTitleClickIntent() {
        return null;
    }

    public Intent getButtonClickIntent() {
        return null;
    }
}
