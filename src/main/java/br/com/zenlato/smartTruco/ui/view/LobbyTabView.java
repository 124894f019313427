/*
 * Two-tab header that switches the lobby between public and private rooms. The constructor
 * inflates the layout, caches the child views and attaches click handlers. A click restyles both
 * tabs through setSelectedTab and then reports the tab to the listener. setSelectedTab also
 * rewrites the accessibility descriptions and stores the chosen tab in SharedPrefsWrapper, and
 * updateTexts reloads the visible labels.
 */
package br.com.zenlato.smartTruco.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import br.com.zenlato.smartTruco.R;
import br.com.zenlato.smartTruco.persistence.preferences.SharedPrefsWrapper;

public class LobbyTabView extends FrameLayout {

	private LinearLayout publicTab;
	private ImageView publicIcon;
	private TextView publicText;
	private LinearLayout privateTab;
	private ImageView privateIcon;
	private TextView privateText;
	private TextView roomText;
	private LobbyTab selectedTab;
	private OnTabSelectedListener listener;

	public LobbyTabView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public LobbyTabView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		// findViews has to follow the inflation and precede setClickListeners, which uses the
		// cached publicTab and privateTab.
		LayoutInflater.from(this.getContext()).inflate(R.layout.view_lobby_tab, this);
		findViews();
		setClickListeners();
		// Only the field is set here. Colors, icons and backgrounds stay as the layout defines
		// them until setSelectedTab is called.
		selectedTab = LobbyTab.PUBLIC;
	}

	/**
	 * Each tab's description is a format string filled with the selected or the unselected word,
	 * so both tabs are rewritten together whenever the selection or the texts change.
	 */
	private void updateContentDescriptions() {
		if (selectedTab == LobbyTab.PUBLIC) {
			publicTab.setContentDescription(getResources().getString(R.string.lobby_public_tab_label_description,
					getResources().getString(R.string.lobby_selected_description)));
			privateTab.setContentDescription(getResources().getString(R.string.lobby_private_tab_label_description,
					getResources().getString(R.string.lobby_unselected_description)));
		} else {
			publicTab.setContentDescription(getResources().getString(R.string.lobby_public_tab_label_description,
					getResources().getString(R.string.lobby_unselected_description)));
			privateTab.setContentDescription(getResources().getString(R.string.lobby_private_tab_label_description,
					getResources().getString(R.string.lobby_selected_description)));
		}
	}

	/**
	 * Each click restyles first and then notifies. The listener is used without a null check, so
	 * setListener must run before the tabs can be tapped.
	 */
	private void setClickListeners() {
		publicTab.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				setSelectedTab(LobbyTab.PUBLIC);
				listener.onTabSelected(LobbyTab.PUBLIC);
			}
		});
		privateTab.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				setSelectedTab(LobbyTab.PRIVATE);
				listener.onTabSelected(LobbyTab.PRIVATE);
			}
		});
	}

	private void findViews() {
		publicTab = (LinearLayout) findViewById(R.id.public_tab);
		publicIcon = (ImageView) findViewById(R.id.public_icon_image_view);
		publicText = (TextView) findViewById(R.id.public_text_view);
		privateTab = (LinearLayout) findViewById(R.id.private_tab);
		privateIcon = (ImageView) findViewById(R.id.private_icon_image_view);
		privateText = (TextView) findViewById(R.id.private_text_view);
		roomText = (TextView) findViewById(R.id.room_text_view);
	}

	public void updateTexts() {
		roomText.setText(getContext().getString(R.string.room_name));
		publicText.setText(getContext().getString(R.string.lobby_public_tab));
		privateText.setText(getContext().getString(R.string.lobby_private_tab));
		updateContentDescriptions();
	}

	public enum LobbyTab {
		PUBLIC,
		PRIVATE
	}

	public void setListener(OnTabSelectedListener listener) {
		this.listener = listener;
	}

	/**
	 * Sets the field, then applies one of two fixed style sets to both tabs at once. The selected
	 * tab gets lobby_green text, its selected icon and background resource 0, which means no
	 * background. The other tab gets light gray text, its unselected icon and the unselected
	 * background for its side. The default branch handles PUBLIC.
	 */
	public void setSelectedTab(LobbyTab selectedTab) {

		int publicIconResourceId;
		int privateIconResourceId;
		int privateTextColor;
		int publicTextColor;
		int privateTabBackgroundResourceId;
		int publicTabBackgroundResourceId;

		switch (selectedTab) {
			case PRIVATE:
				this.selectedTab = LobbyTab.PRIVATE;
				privateIconResourceId = R.drawable.ic_lobby_private_room_selected;
				publicIconResourceId = R.drawable.ic_lobby_public_room_unselected;
				privateTextColor = R.color.lobby_green;
				publicTextColor = R.color.lobby_room_list_light_gray;
				privateTabBackgroundResourceId = 0;
				publicTabBackgroundResourceId = R.drawable.lobby_tab_background_left_unselected;
				break;
			default:
				this.selectedTab = LobbyTab.PUBLIC;
				publicIconResourceId = R.drawable.ic_lobby_public_room_selected;
				privateIconResourceId = R.drawable.ic_lobby_private_room_unselected;
				privateTextColor = R.color.lobby_room_list_light_gray;
				publicTextColor = R.color.lobby_green;
				privateTabBackgroundResourceId = R.drawable.lobby_tab_background_right_unselected;
				publicTabBackgroundResourceId = 0;
				break;
		}
		publicText.setTextColor(getResources().getColor(publicTextColor));
		publicTab.setBackgroundResource(publicTabBackgroundResourceId);
		publicIcon.setImageDrawable(getResources().getDrawable(publicIconResourceId));
		privateText.setTextColor(getResources().getColor(privateTextColor));
		privateTab.setBackgroundResource(privateTabBackgroundResourceId);
		privateIcon.setImageDrawable(getResources().getDrawable(privateIconResourceId));
		updateContentDescriptions();
		// Saves the chosen tab under the key lobby_tab_view_state on every call, whether the call
		// comes from a tap or from other code.
		SharedPrefsWrapper.getInstance().putEnum("lobby_tab_view_state", selectedTab);
	}

	public interface OnTabSelectedListener {

		void onTabSelected(LobbyTab tab);
	}
}
