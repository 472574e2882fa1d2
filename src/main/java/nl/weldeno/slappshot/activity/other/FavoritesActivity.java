/*
 * Lists the stored favourites in a RecyclerView and lets the user open, reorder or delete them.
 * Every onResume calls updateView, which reloads the list from FavoriteDao into the shared
 * favorites field. The adapter, the drag callback and the view holders all read that field. While
 * a row is dragged, entries are only swapped in memory; FavoriteDao is told once, on release, with
 * the start and final positions. A delete goes to FavoriteDao by position, and then the list is
 * reloaded.
 */
package nl.weldeno.slappshot.activity.other;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.Collections;
import java.util.List;

import nl.weldeno.slappshot.R;
import nl.weldeno.slappshot.activity.support.BaseNavigationDrawerActivity;
import nl.weldeno.slappshot.dao.FavoriteDao;
import nl.weldeno.slappshot.model.app.Favorite;
import nl.weldeno.slappshot.model.app.enumeration.ObjectType;

/**
 * The favourites in their order: a row opens its object screen, its handle drags it to another
 * place and its bin removes it.
 */
public class FavoritesActivity extends BaseNavigationDrawerActivity {
    public static final String TAG = "FavoritesActivity";

    FavoriteDao favoriteDao;
    /**
     * Null until the first onResume; getItemCount reports 0 for that case.
     */
    List<Favorite> favorites;
    RecyclerView listView;
    TextView emptyView;
    final FavoritesAdapter adapter = new FavoritesAdapter();

    /**
     * Moves rows while dragging; the new order is stored once the row is dropped.
     */
    final ItemTouchHelper.Callback dragCallback = new ItemTouchHelper.SimpleCallback(ItemTouchHelper.UP | ItemTouchHelper.DOWN, 0) {
        // Both hold adapter positions, and -1 means no drag is in progress. dragFrom keeps where
        // the drag began across the many onMove calls, while dragTo follows the latest target.
        int dragFrom = -1;
        int dragTo = -1;

        @Override
        public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder, @NonNull RecyclerView.ViewHolder target) {
            int from = viewHolder.getAdapterPosition();
            int to = target.getAdapterPosition();
            // Example: dragging row 0 down two places gives onMove(0,1) and then onMove(1,2),
            // leaving dragFrom 0 and dragTo 2. clearView then passes (0,2) to the DAO in one call.
            if (dragFrom == -1) dragFrom = from;
            dragTo = to;
            Collections.swap(favorites, from, to);
            adapter.notifyItemMoved(from, to);
            return true;
        }

        @Override
        public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int direction) {
        }

        // Drags start only from the handle's touch listener in FavoriteViewHolder, so a long press
        // on the row opens nothing extra.
        @Override
        public boolean isLongPressDragEnabled() {
            return false;
        }

        @Override
        public void clearView(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
            super.clearView(recyclerView, viewHolder);
            // Nothing is stored when there was no move, or when the row was dropped back where it
            // started. Otherwise updateView reloads the list, so it shows the stored orders again.
            if (dragFrom != -1 && dragFrom != dragTo) {
                favoriteDao.changeOrderInList(dragFrom, dragTo);
                updateView();
            }
            // Reset so the next drag records its own start position.
            dragFrom = -1;
            dragTo = -1;
        }
    };
    final ItemTouchHelper itemTouchHelper = new ItemTouchHelper(dragCallback);

    /**
     * Any type without its own case gets the team icon, and a null type throws
     * NullPointerException from the switch.
     */
    public static int getObjectTypeIcon(ObjectType objectType) {
        switch (objectType) {
            case CLUB:
                return R.drawable.game_club;
            case COMPETITION:
                return R.drawable.game_competition_sign;
            case GAME:
                return R.drawable.game_match;
            case LOCATION:
                return R.drawable.game_location;
            case PERSON:
                return R.drawable.game_person;
            case PLAYINGDAY:
                return R.drawable.game_date_calendar;
            case POULE:
                return R.drawable.game_poule_sign;
            case SEASON:
                return R.drawable.game_season_sign;
            default:
                return R.drawable.game_team;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        toolbar.setTitle(R.string.favorites);

        ViewStub stub = findViewById(R.id.content_stub);
        stub.setLayoutResource(R.layout.content_favorites);
        stub.inflate();

        favoriteDao = new FavoriteDao(this);
        emptyView = findViewById(R.id.empty);
        listView = findViewById(R.id.list);
        listView.setLayoutManager(new LinearLayoutManager(this));
        listView.setAdapter(adapter);
        itemTouchHelper.attachToRecyclerView(listView);
    }

    @Override
    public void onResume() {
        super.onResume();
        updateView();
    }

    /**
     * Reads the favourites again, their orders first made 0..n-1 so positions and orders agree.
     */
    public void updateView() {
        // The whole list object is replaced, so the adapter is told that everything changed rather
        // than given item-level updates.
        favoriteDao.checkAndReOrder();
        favorites = favoriteDao.getFavorites();
        adapter.notifyDataSetChanged();
        emptyView.setVisibility(favorites.isEmpty() ? View.VISIBLE : View.GONE);
    }

    private void openFavorite(Favorite favorite) {
        Intent intent = favorite.getObjectType().getIntent(this);
        intent.putExtra("objectId", favorite.getObjectId());
        // Game screens take no name, as on the dashboard.
        if (favorite.getObjectType() != ObjectType.GAME) {
            intent.putExtra("objectName", favorite.getObjectName());
        }
        intent.putExtra("section", favorite.getObjectSection());
        startActivity(intent);
    }

    class FavoriteViewHolder extends RecyclerView.ViewHolder {
        final ImageView icon;
        final TextView title;
        final TextView caption;

        FavoriteViewHolder(View view) {
            super(view);
            icon = view.findViewById(R.id.objectTypeIcon);
            title = view.findViewById(R.id.list_complex_title);
            caption = view.findViewById(R.id.list_complex_caption);
            // The position is read at click time, so the click follows moves made since the row
            // was bound.
            view.setOnClickListener(v -> openFavorite(favorites.get(getAdapterPosition())));
            view.findViewById(R.id.drag_handle).setOnTouchListener((v, event) -> {
                if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                    // The drag starts as soon as the finger touches the handle. Returning false
                    // leaves the event to any other handlers.
                    itemTouchHelper.startDrag(this);
                }
                return false;
            });
            view.findViewById(R.id.click_remove).setOnClickListener(v -> {
                // The adapter position serves as the list index in the store; this holds because
                // updateView renumbers the orders before each reload.
                favoriteDao.deleteFromList(getAdapterPosition());
                updateView();
            });
        }
    }

    class FavoritesAdapter extends RecyclerView.Adapter<FavoriteViewHolder> {
        @NonNull
        @Override
        public FavoriteViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new FavoriteViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_favorites, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull FavoriteViewHolder holder, int position) {
            Favorite favorite = favorites.get(position);
            holder.icon.setImageResource(getObjectTypeIcon(favorite.getObjectType()));
            holder.title.setText(favorite.getObjectName());
            holder.caption.setText(favorite.getObjectDescription());
        }

        @Override
        public int getItemCount() {
            return favorites == null ? 0 : favorites.size();
        }
    }
}
