/*
 * An ArrayAdapter that fills each row of a player list with the player's name and photo and tints
 * the row at selectedPosition. The selection lives only in this adapter. setSelectedPosition does
 * not redraw the list, so the list must be refreshed (for example with notifyDataSetChanged) for
 * the tint to move.
 */
package br.com.zenlato.smartTruco.common.adapters;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

import br.com.zenlato.smartTruco.R;
import br.com.zenlato.smartTruco.model.PlayerProfile;
import br.com.zenlato.widget.CircleImageView;

/**
 * Rows of players (photo and name) of which one may be selected; the selected row is
 * highlighted. The row layout holds a player_photo CircleImageView and a player_name TextView.
 */
public class PlayerListAdapter extends ArrayAdapter<PlayerProfile> {

    private static final int SELECTED_COLOR = Color.argb(0x40, 0xFF, 0x98, 0x00);

    private final int rowLayoutId;
    /**
     * Starts at -1, which matches no row, so nothing is highlighted until a position is set.
     */
    private int selectedPosition = -1;

    public PlayerListAdapter(Context context, int rowLayoutId, List<PlayerProfile> players) {
        super(context, rowLayoutId, players);
        this.rowLayoutId = rowLayoutId;
    }

    /**
     * -1 selects no row.
     */
    public void setSelectedPosition(int position) {
        selectedPosition = position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused as it is; its name and background are written again on every
        // call.
        View row = convertView != null ? convertView
                : LayoutInflater.from(getContext()).inflate(rowLayoutId, parent, false);
        PlayerProfile player = getItem(position);

        ((TextView) row.findViewById(R.id.player_name)).setText(player.getMediumName());
        Drawable photo = player.getPhotoDrawable();
        if (photo != null) {
            ((CircleImageView) row.findViewById(R.id.player_photo)).setImage(photo);
        }
        // Other rows get TRANSPARENT, so a recycled row that once showed the selection loses its
        // tint.
        row.setBackgroundColor(position == selectedPosition ? SELECTED_COLOR : Color.TRANSPARENT);
        return row;
    }
}
