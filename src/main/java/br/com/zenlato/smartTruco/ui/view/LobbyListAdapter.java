/*
 * Adapter that turns a list of Room objects into lobby rows. Each row shows a padlock for
 * password-protected rooms, the name with occupants over maximum users, the best-of match count
 * and a two-digit row number. It keeps the list passed in rather than a copy, so later list
 * changes appear after the usual data-set-changed notification.
 */
package br.com.zenlato.smartTruco.ui.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.zenlato.smartTruco.R;
import br.com.zenlato.smartTruco.model.Room;

import java.util.ArrayList;

public class LobbyListAdapter extends BaseAdapter {

	private Context ctx;
	private ArrayList<Room> mRoomList;
	private int mLayoutItem;

	public LobbyListAdapter(Context ctx, ArrayList<Room> roomList, int layoutItem) {
		this.ctx = ctx;
		this.mRoomList = roomList;
		this.mLayoutItem = layoutItem;
	}

	@Override
	public int getCount() {
		return mRoomList.size();
	}

	@Override
	public Object getItem(int pos) {
		return mRoomList.get(pos);
	}

	@Override
	public long getItemId(int pos) {
		return 0;
	}

	@Override
	public View getView(int position, View view, ViewGroup viewGroup) {

		// A fresh row is inflated from mLayoutItem with the application context on each call.
		View v = View.inflate(ctx.getApplicationContext(), mLayoutItem, null);

		ImageView privateRoom = (ImageView) v.findViewById(R.id.lobby_private_room);
		TextView roomNameAndPlayersText = (TextView) v.findViewById(R.id.lobby_number_of_players_text);
		TextView roomMatchesText = (TextView) v.findViewById(R.id.lobby_number_of_matches_text);
		TextView roomCount = (TextView) v.findViewById(R.id.tv_room_count);

		if (mRoomList.get(position).isPasswordProtected()) {
			privateRoom.setVisibility(View.VISIBLE);
		} else {
			privateRoom.setVisibility(View.GONE);
		}

		// Produces text such as "Name: 2/4" from the room name, occupants count and maximum users.
		roomNameAndPlayersText.setText(
				mRoomList.get(position).getRoomName() + ": " + mRoomList.get(position).getOccupantsCount() + "/" + mRoomList.get(position).getMaxUsers());

		roomMatchesText.setText(ctx.getString(R.string.best_of) + " " + mRoomList.get(position).getMatchesAmount());

		// Row numbers start at 1 and are padded to two digits: position 0 shows 01, position 9
		// shows 10, and position 99 shows 100.
		int columnNumber = position+1;
		if(columnNumber < 10){
			roomCount.setText("0" + String.valueOf(columnNumber));
		} else {
			roomCount.setText(String.valueOf(columnNumber));
		}
		return v;
	}
}
