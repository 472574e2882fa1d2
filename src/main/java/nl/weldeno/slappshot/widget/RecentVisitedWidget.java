/*
 * Lists up to three recently visited objects on the dashboard and opens the matching screen when
 * one is tapped. The constructor calls updateRecentVisitedWidget, which reads entries from
 * RecentVisitedDao and turns each into a map of strings for a SimpleAdapter. The same method sizes
 * the list view in dp from the row count and toggles an empty-list message. The height field and
 * the row count keep their values between calls, and the public update method can run again to
 * refresh the widget. The title and the button both lead to RecentVisitedActivity.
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

import nl.weldeno.slappshot.R;
import nl.weldeno.slappshot.activity.other.DashboardActivity;
import nl.weldeno.slappshot.activity.other.FavoritesActivity;
import nl.weldeno.slappshot.activity.other.RecentVisitedActivity;
import nl.weldeno.slappshot.dao.RecentVisitedDao;
import nl.weldeno.slappshot.model.app.RecentVisited;

public class RecentVisitedWidget extends TemplateWidget {
    /**
     * List height in dp; 134 fits three rows at about 44.67 dp each. It carries over between
     * refreshes and changes only through the rules in updateRecentVisitedWidget.
     */
    float fHght = 134;
    /**
     * Rows shown after the last refresh, from 0 to 3; getNumberOfVisitedObjects returns it.
     */
    int numberOfRecentVisited = 0;

    public RecentVisitedWidget(Context context, AttributeSet attrs) {
        super(context);
        mContext=context;
        updateRecentVisitedWidget();
    }
    public RecentVisitedWidget(Context context) {
        this(context, null);
    }

    @Override
    public int getWidgetContentLayout() {
        return R.layout.widget_content_favorites;
    }

    public int getNumberOfVisitedObjects(){
        return numberOfRecentVisited;
    }

    public void updateRecentVisitedWidget(){
        ListView listview = widgetContentView.findViewById(R.id.listView1);
        LinearLayout progressBlock = widgetContentView.findViewById(R.id.progressBlock);
        TextView emptyListTekst = widgetContentView.findViewById(R.id.emptyList);

        List<RecentVisited> recentVisiteds = new RecentVisitedDao(mContext).getList();
        LinkedList recentVisitedList = new LinkedList();

        // Only the first three entries returned by the DAO are kept, because the loop stops once
        // the third map is added.
        for (RecentVisited recent : recentVisiteds){
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("ObjectId", recent.getObjectId());
            map.put("ObjectType", recent.getObjectType().getName());
            // The icon value is stored as text like every other map value, and SimpleAdapter binds
            // it to the objectTypeIcon view.
            map.put("ObjectTypeIcon", String.valueOf(FavoritesActivity.getObjectTypeIcon(recent.getObjectType())));
            map.put("ObjectName", recent.getObjectName());
            map.put("ObjectSection", recent.getObjectSection());
            map.put("Description", recent.getTimeAgo(mContext));

            // .......Adding all data to the List
            recentVisitedList.add(map);
            if (recentVisitedList.size() >= 3){
                break;
            }
        }
        // .........Keys used in Hashmap
        String[] from = {"ObjectId", "ObjectType", "ObjectTypeIcon", "ObjectName", "ObjectSection", "Description"};

        // Ids of views in the list item layout
        int[] to ={R.id.objectId, R.id.objectType, R.id.objectTypeIcon, R.id.list_complex_title, R.id.objectSection, R.id.list_complex_caption};
        // Instantiating an adapter to store each items
        SimpleAdapter adapter = new SimpleAdapter(mContext, recentVisitedList, R.layout.list_item_favorites_dashboard, from, to);
        // Each key in from binds to the view at the same index in to, so the two arrays must stay
        // in the same order.
        listview.setAdapter(adapter);
        progressBlock.setVisibility(View.GONE);

        // Fewer than three rows set the height to rows times 44.67, rounded: 0 rows give 0, 1 row
        // gives 45 and 2 rows give 89.
        if(recentVisitedList.size()<3){ fHght = Math.round(recentVisitedList.size()*44.67);}

        // With three rows the height is only raised, to 134, so a refresh after a shorter list
        // (say 45 for one row) grows back to full size.
        if (fHght < Math.round(recentVisitedList.size()*44.67)){
            fHght = Math.round(recentVisitedList.size()*44.67);
        }

        numberOfRecentVisited = recentVisitedList.size();


        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // getting values from selected ListItem
                TextView objectId = view.findViewById(R.id.objectId);
                TextView objectName = view.findViewById(R.id.list_complex_title);
                TextView objectType = view.findViewById(R.id.objectType);
                TextView objectSection = view.findViewById(R.id.objectSection);
                // These values come from the tapped row's views, which SimpleAdapter filled from
                // the map keys above.
                String idString = objectId.getText().toString();
                String name = objectName.getText().toString();
                String type = objectType.getText().toString();
                String section = objectSection.getText().toString();

                // Open the activity matching the object type

                Class activityClass = null;
                if (type != null){
                    try {
                        // The activity is found from the type name. For example, "Game" maps to
                        // nl.weldeno.slappshot.activity.object.GameActivity. A type with no
                        // matching class falls back to DashboardActivity.
                        activityClass = Class.forName("nl.weldeno.slappshot.activity.object."+type+"Activity");
                    } catch (ClassNotFoundException e) {
                        e.printStackTrace();
                        activityClass = DashboardActivity.class;
                    }
                }

                Intent in = new Intent(mContext, activityClass);
                in.putExtra("objectId", idString);
                // Every type except Game also gets the objectName extra, and section is passed for
                // all types.
                if (!"Game".equals(type)){
                    in.putExtra("objectName", name);
                }
                in.putExtra("section", section);
                mContext.startActivity(in);
            }
        });

        // The message is set and shown only while it is hidden, and the height drops to 19 dp to
        // fit it; if the message was already visible, the height stays at the 0 set above.
        if(recentVisitedList.size() == 0 && emptyListTekst.getVisibility()==View.GONE){
            emptyListTekst.setText(mContext.getString(R.string.no_recent_visited));
            emptyListTekst.setVisibility(View.VISIBLE);
            fHght = 19;
        }

        // Once entries exist again, a message left by an earlier empty refresh is hidden.
        if(recentVisitedList.size()>0 && emptyListTekst.getVisibility()==View.VISIBLE){
            emptyListTekst.setVisibility(View.GONE);
        }

        // convert the height from dp to pixels
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) listview.getLayoutParams();
        // The cast needs the list to sit in a LinearLayout. applyDimension scales dp by screen
        // density, so 134 dp at density 2.0 becomes 268 px.
        if(layoutParams != null) {
            layoutParams.height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, fHght, mContext.getResources().getDisplayMetrics());
        }
    }

    @Override
    public Intent getTitleClickIntent(){
        return new Intent(mContext, RecentVisitedActivity.class);
    }

    @Override
    public Intent getButtonClickIntent(){
        return new Intent(mContext, RecentVisitedActivity.class);
    }

    @Override
    public String getTitle(){
        return mContext.getString(R.string.recent_visited);
    }

    @Override
    public String getButtonText(){
        return mContext.getString(R.string.more_recent_visited);
    }


}
