package br.com.zenlato.smartTruco.ui.fragments.game;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SlidingDrawer;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import br.com.zenlato.smartTruco.R;
import br.com.zenlato.smartTruco.core.online.OnlineGameCreator;
import br.com.zenlato.smartTruco.core.online.listeners.ChatListener;
import br.com.zenlato.smartTruco.core.online.ChatMessageListener;
import br.com.zenlato.smarttruco.gamecore.enums.TeamColor;
import br.com.zenlato.smarttruco.gamecore.model.ChatMessage;
import br.com.zenlato.smartTruco.ui.view.JunegullButton;

/**
 * In-game chat inside a sliding drawer. When the drawer is closed, the handle image signals unread
 * messages.
 */
public class ChatFragment extends Fragment implements ChatMessageListener {

	/**
	 * The screen the chat is shown on: the game screen registers the fragment for the room's chat
	 * itself; on the waiting players screen the fragment registers itself.
	 */
	public enum Screen {
		GAME, WAITING_PLAYERS
	}

	private Screen mScreen = Screen.GAME;
	private ChatListener mDismissedListener;
	private final List<ChatMessage> mMessages = new ArrayList<>();
	private boolean mPlayerOutMessageDisabled;
	private ImageView mImgHandle;
	private SlidingDrawer mSlidingDrawer;
	private JunegullButton mChatButton;
	private EditText mMsgEditText;
	private TextView mMsgBoardTextView;
	private String mLanguage;

	public ChatFragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_chat, container, false);

		setReferences(view);
		setListeners();

		// The language is remembered so that onConfigurationChanged relabels the send button only
		// when the language actually changes.
		mLanguage = getResources().getConfiguration().locale.getISO3Language();

		mImgHandle.setImageResource(R.drawable.handle_ini);
		// Alpha 150 marks the idle handle, and 255 marks one with unread messages. Opening the
		// drawer resets it to 150.
		mImgHandle.setAlpha(150);

		if (mScreen == Screen.WAITING_PLAYERS) {
			OnlineGameCreator.getInstance(getActivity()).getOnlineConnection().addChatListener(this);
		}

		return view;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		if (mScreen == Screen.WAITING_PLAYERS) {
			OnlineGameCreator.getInstance(getActivity()).getOnlineConnection().removeChatListener(this);
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if (!mLanguage.equals(newConfig.locale.getISO3Language())) {
			mLanguage = newConfig.locale.getISO3Language();
			mChatButton.setText(R.string.send);
		}
	}

	@Override
	public void onChatMessage(final ChatMessage chatMessage) {
		// Messages can arrive on a network thread, so the views are touched only on the UI thread.
		// This assumes the fragment is still attached; one that registered itself stops listening
		// when its view goes.
		getActivity().runOnUiThread(new Runnable() {

			@Override
			public void run() {

				// the drawer works only with buttons and images. If it is not
				// opened, I change the image so the user can notice a message
				// received
				if (!mSlidingDrawer.isOpened()) {
					mImgHandle.setImageResource(R.drawable.handle_clicked);
					mImgHandle.setAlpha(255);
				}
				mMessages.add(chatMessage);
				printMessage(chatMessage);
			}
		});
	}

	private void setReferences(View view) {
		mImgHandle = (ImageView) view.findViewById(R.id.handle);

		// set reference for send button

		mChatButton = (JunegullButton) view.findViewById(R.id.send_msg);

		mSlidingDrawer = (SlidingDrawer) view.findViewById(R.id.sliding_drawer);

		mMsgEditText = (EditText) view.findViewById(R.id.msg_writer);

		mMsgBoardTextView = (TextView) view.findViewById(R.id.msg_board);
	}

	private void setListeners() {
		mChatButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				sendChatMessage();
			}
		});

		mSlidingDrawer
				.setOnDrawerOpenListener(new SlidingDrawer.OnDrawerOpenListener() {

					@Override
					public void onDrawerOpened() {
						mImgHandle.setImageResource(R.drawable.handle_ini);
						mImgHandle.setAlpha(150);
					}
				});

		mSlidingDrawer
				.setOnDrawerCloseListener(new SlidingDrawer.OnDrawerCloseListener() {

					@Override
					public void onDrawerClosed() {
						hideSoftKeyBoard();
						if (mDismissedListener != null) {
							mDismissedListener.onChatClosed();
						}
					}
				});

		// To treat a listener for Enter key to send message.

		mMsgEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_SEND) {
					sendChatMessage();
					hideSoftKeyBoard();
					return true;
				}
				return false;
			}
		});
	}

	public void sendChatMessage() {

		// Messages that are blank after trimming are never sent. The untrimmed text is what gets
		// sent.
		if (!mMsgEditText.getText().toString().trim().equalsIgnoreCase("")) {
			boolean isMessageSent = OnlineGameCreator.getInstance(getActivity())
					.getOnlineConnection()
					.sendChatMessage(mMsgEditText.getText().toString());

			// The input is cleared only on success, so a failed message stays in the box to retry.
			if (isMessageSent) {
				mMsgEditText.setText("");
			} else {
				Toast.makeText(getActivity(), R.string.error_send_chat_msg,
						Toast.LENGTH_LONG).show();
			}
		}
	}

	private void hideSoftKeyBoard() {
		InputMethodManager imm = (InputMethodManager) getActivity()
				.getSystemService(Context.INPUT_METHOD_SERVICE);

		// Hides the keyboard only if it is currently accepting text.
		if (mMsgEditText != null && imm.isAcceptingText()) {
			imm.hideSoftInputFromWindow(mMsgEditText.getWindowToken(), 0);
		}
	}

	private void printMessage(ChatMessage chatMessage) {

		int color = -1;
		String msg = "";
		// The sender shown is the part of the name before the first underscore, e.g. "ana_123"
		// becomes "ana: ".
		String from = chatMessage.getFrom().split("_")[0] + ": ";
		String message = chatMessage.getMessage();

		// Here treats the messages that must be shown translated, like
		// automatic move, player in and player out.
		if (message.equals("20CBVRZmplI~]Mq_lj{n]MEDCB{i,&LA+&U5G.y-LtI^)gO6B_Zmlq9j~[`}`FCp")) {
			msg += getResources().getString(R.string.automatic_move_msg) + "\n";
		} else if (message.equals("20CBVRZmplI~]Mq_lj{n]MEDCB{i,&LA+&U5G.y-LtI^)gO6B_kjhdfk-07nsdsd")) {
			msg += getResources().getString(R.string.player_in_msg) + "\n";
		} else if (message.equals("20CBVRZmplI~]Mq_lj{n]MEDCB{i,&LA+&U5G.y-LtI^)gO6B_Jsdmjjk,s55[}d")) {
			// The player-out notice can be suppressed entirely, and nothing is appended in that
			// case.
			if (mPlayerOutMessageDisabled)
				return;
			msg += getResources().getString(R.string.player_out_msg) + "\n";
		} else {
			msg += message + "\n";
		}

		// treat to color the name depending in the team to who the player
		// belongs

		if (chatMessage.getTeamId() == TeamColor.YELLOW)
			color = getActivity().getResources().getColor(
					R.color.player_chat_name_yellow);
		else if (chatMessage.getTeamId() == TeamColor.RED)
			color = getActivity().getResources().getColor(
					R.color.player_chat_name_read);

		Spannable textSpace = new SpannableString(from + msg);

		// to put bold in the name
		textSpace.setSpan(new StyleSpan(Typeface.BOLD), 0, from.length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		textSpace.setSpan(new ForegroundColorSpan(color), 0, from.length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		mMsgBoardTextView.append(textSpace);
	}

	public void setPlayerOutMessageDisabled(boolean isPlayerOutMessageDisabled) {
		mPlayerOutMessageDisabled = isPlayerOutMessageDisabled;
	}

	/**
	 * Set before the fragment is added.
	 */
	public void setScreen(Screen screen) {
		mScreen = screen;
	}

	public void setDismissedListener(ChatListener listener) {
		mDismissedListener = listener;
	}

	public boolean isChatOpened() {
		return mSlidingDrawer != null && mSlidingDrawer.isOpened();
	}

	public boolean isChatVisible() {
		return getView() != null && getView().getVisibility() == View.VISIBLE;
	}

	public void showChat() {
		if (getView() != null) {
			getView().setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Closes an open drawer before hiding, so the dismissed listener is told.
	 */
	public void hideChat() {
		if (isChatOpened()) {
			mSlidingDrawer.close();
		}
		if (getView() != null) {
			getView().setVisibility(View.GONE);
		}
	}

	/**
	 * Prints the board again from the messages received, after the players of the room changed.
	 */
	public void refreshProfiles() {
		if (mMsgBoardTextView != null) {
			mMsgBoardTextView.setText("");
			for (ChatMessage chatMessage : mMessages) {
				printMessage(chatMessage);
			}
		}
	}
}
