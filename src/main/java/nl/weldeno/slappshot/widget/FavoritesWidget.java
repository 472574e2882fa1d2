/*
 * Lists up to three saved favorites from FavoriteDao in a list whose height is set in dp to fit
 * the rows, or shows a "no favorites" message when there are none. A tapped row reads its values
 * back from hidden text views and opens an activity whose class is looked up by object type,
 * falling back to DashboardActivity. The title and the "more" button both open FavoritesActivity.
 * updateFavoriteWidget runs from the constructor and can run again, and each run carries the
 * height field over from the previous one.
 */
package nl.weldeno.slappshot.widget;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import nl.weldeno.slappshot.R;
import nl.weldeno.slappshot.activity.other.DashboardActivity;
import nl.weldeno.slappshot.activity.other.FavoritesActivity;
import nl.weldeno.slappshot.dao.FavoriteDao;
import nl.weldeno.slappshot.model.app.Favorite;

public class FavoritesWidget extends TemplateWidget {
    /**
     * List height in dp. It stays 134 for three rows; two rows give round(2 * 44.67) = 89, one row
     * gives 45, and no rows give 19.
     */
    float fHght = 134;
    int numberOfFavorites = 0;

    public FavoritesWidget(Context context) {
        this(context, null);
    }

    public FavoritesWidget(Context context, AttributeSet attrs) {
        // The attrs argument is not passed on to the superclass.
        super(context);
        this.mContext = context;
        updateFavoriteWidget();
    }

    @Override
    public int getWidgetContentLayout() {
        return R.layout.widget_content_favorites;
    }

    public int getNumberOfFavorites() {
        return numberOfFavorites;
    }

    public void updateFavoriteWidget() {
        ListView listView = widgetContentView.findViewById(R.id.listView1);
        LinearLayout progressBlock = widgetContentView.findViewById(R.id.progressBlock);
        TextView emptyList = widgetContentView.findViewById(R.id.emptyList);

        FavoriteDao favoriteDao = new FavoriteDao(mContext);
        List<Favorite> fFavorites = favoriteDao.getFavorites();

        List<Map<String, String>> favorites = new LinkedList<Map<String, String>>();

        // The loop stops once the third item is added, so at most the first three favorites, in
        // DAO order, are shown.
        for (Favorite favorite : fFavorites) {
            Map<String, String> item = new HashMap<String, String>();
            item.put("ObjectId", favorite.getObjectId());
            item.put("ObjectType", favorite.getObjectType().getName());
            // The icon resource id is stored as a string; SimpleAdapter parses a numeric string
            // and sets it on the ImageView as an image resource.
            item.put("ObjectTypeIcon", String.valueOf(FavoritesActivity.getObjectTypeIcon(favorite.getObjectType())));
            item.put("ObjectName", favorite.getObjectName());
            item.put("ObjectOrder", String.valueOf(favorite.getObjectOrder()));
            item.put("ObjectSection", favorite.getObjectSection());
            item.put("ObjectDescription", favorite.getObjectDescription());
            favorites.add(item);

            if (favorites.size() >= 3) {
                break;
            }
        }

        // Keys and view ids are matched by position; ObjectOrder is put in each map but not bound
        // to any view.
        SimpleAdapter adapter = new SimpleAdapter(mContext, favorites, R.layout.list_item_favorites_dashboard,
                new String[]{"ObjectId", "ObjectType", "ObjectTypeIcon", "ObjectName", "ObjectSection", "ObjectDescription"},
                new int[]{R.id.objectId, R.id.objectType, R.id.objectTypeIcon, R.id.list_complex_title, R.id.objectSection, R.id.list_complex_caption});

        listView.setAdapter(adapter);

        progressBlock.setVisibility(View.GONE);

        if(favorites.size() < 3) {
            fHght = Math.round(favorites.size() * 44.67);
        }

        // fHght persists across refreshes, so this step lets it grow again: after a one-row
        // refresh leaves it at 45, a later three-row refresh finds 45 < 134 and sets it back to
        // 134.
        if(fHght < Math.round(favorites.size() * 44.67)) {
            fHght = Math.round(favorites.size() * 44.67);
        }
        numberOfFavorites = favorites.size();

        // The handler reads the tapped row's own text views instead of the favorites list, so it
        // relies on the adapter having filled those views.
        listView.setOnItemClickListener(
                new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        TextView objectId_text = view.findViewById(R.id.objectId);
                        TextView list_complex_title = view.findViewById(R.id.list_complex_title);
                        TextView objectType_text = view.findViewById(R.id.objectType);
                        TextView objectSection_text = view.findViewById(R.id.objectSection);

                        String objectId = objectId_text.getText().toString();
                        String objectName = list_complex_title.getText().toString();
                        String objectType = objectType_text.getText().toString();
                        String section = objectSection_text.getText().toString();

                        Class newActivity = null;
                        if (objectType != null) {
                            try {
                                // An object type of "Person" resolves to
                                // nl.weldeno.slappshot.activity.object.PersonActivity; an unknown
                                // type falls back to DashboardActivity.
                                newActivity = Class.forName("nl.weldeno.slappshot.activity.object." + objectType + "Activity");
                            } catch (ClassNotFoundException e) {
                                e.printStackTrace();
                                newActivity = DashboardActivity.class;
                            }
                        }

                        Intent i = new Intent(FavoritesWidget.this.mContext, newActivity);

                        i.putExtra("objectId", objectId);
                        // For "Game" items no objectName extra is added.
                        if (!"Game".equals(objectType)) {
                            i.putExtra("objectName", objectName);
                        }
                        i.putExtra("section", section);

                        FavoritesWidget.this.mContext.startActivity(i);
                    }
                });

        // Without favorites the empty message shows and the list shrinks to 19 dp, on every refresh.
        if (favorites.size() == 0) {
            emptyList.setText(mContext.getString(R.string.no_favorites));
            emptyList.setVisibility(View.VISIBLE);
            fHght = 19;
        }

        // Hides a message left over from an earlier empty refresh once favorites exist again.
        if (favorites.size() > 0 && emptyList.getVisibility() == View.VISIBLE) {
            emptyList.setVisibility(View.GONE);
        }

        // The dp height is converted to pixels for the current density, so 134 dp at density 2
        // gives 268 px; when the list has no layout params, its height is left unchanged.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) listView.getLayoutParams();
        if (params != null) {
            params.height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                    fHght, mContext.getResources().getDisplayMetrics());
        }
    }

    @Override
    public Intent getTitleClickIntent() {
        return new Intent(mContext, FavoritesActivity.class);
    }

    @Override
    public Intent getButtonClickIntent() {
        return new Intent(mContext, FavoritesActivity.class);
    }

    @Override
    public String getTitle() {
        return mContext.getString(R.string.favorites);
    }

    @Override
    public String getButtonText() {
        return mContext.getString(R.string.more_favorites);
    }
}
