/*
 * Renders one lobby row per RoomInfo, reusing the inflated item view when the list recycles it.
 * Every field of the row is set on each call, so a recycled view never keeps the previous room's
 * lock, text or counts. The list is held by reference, and the count and items are read straight
 * from it.
 */
package br.com.zenlato.smartTruco.widget.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import br.com.zenlato.smartTruco.R;
import br.com.zenlato.smarttruco.gamecore.enums.DeckType;
import br.com.zenlato.smarttruco.gamecore.model.RoomInfo;

/**
 * The rooms of a lobby tab: lock when the room has a password, description, players / seats,
 * number of matches and deck. The list is the caller's; notifyDataSetChanged after changing it.
 */
public class LobbyListAdapter extends BaseAdapter {

    private final Context context;
    private final List<RoomInfo> rooms;

    public LobbyListAdapter(Context context, List<RoomInfo> rooms) {
        this.context = context;
        this.rooms = rooms;
    }

    @Override
    public int getCount() {
        return rooms.size();
    }

    @Override
    public Object getItem(int position) {
        return rooms.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they change whenever the caller reorders or filters the list.
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.view_lobby_room_item, parent, false);
        }
        RoomInfo room = rooms.get(position);

        // The views are looked up on each call rather than cached.
        ImageView lockImage = view.findViewById(R.id.roomLockImage);
        TextView descriptionText = view.findViewById(R.id.roomDescriptionText);
        TextView detailsText = view.findViewById(R.id.roomDetailsText);
        TextView playersText = view.findViewById(R.id.roomPlayersText);

        // INVISIBLE keeps the lock's space, so descriptions line up whether a room is locked or
        // not.
        lockImage.setVisibility(room.getHasPassword() ? View.VISIBLE : View.INVISIBLE);
        // An empty description falls back to the room name.
        descriptionText.setText(room.getDescription().isEmpty() ? room.getName() : room.getDescription());
        // Any deck type other than CLEAN gets the dirty-deck text.
        String deck = context.getString(room.getDeckType() == DeckType.CLEAN
                ? R.string.lobby_filter_clean_deck_description : R.string.lobby_filter_dirty_deck_description);
        // Example: five matches on a clean deck gives the best-of text, then " 5 - ", then the
        // clean-deck text.
        detailsText.setText(context.getString(R.string.best_of) + " " + room.getNumberOfMatches().intValue() + " - " + deck);
        // Shown as current over total, for example 3/4.
        playersText.setText(room.getCurrentNumberOfPlayers() + "/" + room.getNumberOfPlayers().intValue());
        return view;
    }
}
