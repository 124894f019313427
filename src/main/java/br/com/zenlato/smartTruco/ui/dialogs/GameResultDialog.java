/*
 * Shows the end-of-match result from the local player's side: win or lose, the local player's and
 * partner's names and photos, online match points, and quit, rematch and share actions. The caller
 * must pass both teams through setPlayers before the dialog is shown, because onCreate reads the
 * arrays at once. onCreate looks up the views, fills in the players, then the score, then wires
 * the buttons. The mWinner flag set while filling in the players drives the score colouring and
 * updateLanguage later on. Button taps and the back key are passed to a GameResultDialogListener,
 * if one is set.
 */
package br.com.zenlato.smartTruco.ui.dialogs;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import br.com.zenlato.smartTruco.R;
import br.com.zenlato.smartTruco.model.MyPlayerProfile;
import br.com.zenlato.smartTruco.state_machine.entity.Player;
import br.com.zenlato.smartTruco.state_machine.util.TypeOfEntity;
import br.com.zenlato.smartTruco.ui.view.TheBoldFontTextView;
import br.com.zenlato.smartTruco.util.ShareScoreUtils;
import br.com.zenlato.smartTruco.util.multimedia.SoundManager;
import br.com.zenlato.widget.CircleImageView;
import br.com.zenlato.widget.GradientStrokeTextView;

public class GameResultDialog extends BaseDialog {

    /**
     * Prefix for the earned points, so a value of 3 is shown as "+3".
     */
    private static final String PLUS = "+";

    /**
     * True only when MY_PLAYER is found in the winner array. It stays false when MY_PLAYER is on
     * neither side, so setScoreInformation then colours the screen as a loss.
     */
    private boolean mWinner;
    private Context mContext;
    private Player[] mWinnerPlayers;
    private Player[] mLoserPlayers;
    private CircleImageView mCircleImagePlayer1;
    private CircleImageView mCircleImagePlayer2;
    private TheBoldFontTextView mUserNameTextViewPlayer1;
    private TheBoldFontTextView mUserNameTextViewPlayer2;
    private GameResultDialogListener listener;
    /**
     * Chooses whether points and the share button are shown (online) or hidden (offline).
     */
    private boolean mOnline;
    /**
     * Assigned in setPlayersInformation, so updateLanguage can only run after onCreate.
     */
    GradientStrokeTextView mWinLoseText;

    /**
     * Only stores the arguments; the layout is not inflated until onCreate.
     */
    public GameResultDialog(Context context, boolean online) {
        super(context);
        mContext = context;
        mOnline = online;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dialog_game_result);
        // With cancelable false, neither the back key nor an outside tap closes the dialog. The
        // back key still reaches onBackPressed, which reports a quit.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        // Order matters: views must be looked up before setPlayersInformation writes to them, and
        // setPlayersInformation must run before setScoreInformation, which reads mWinner.
        getReferences();
        setPlayersInformation();
        setScoreInformation();
        setButtonListeners();
    }

    private void getReferences() {
        mCircleImagePlayer1 = (CircleImageView) findViewById(R.id.player_1_user_photo);
        mCircleImagePlayer2 = (CircleImageView) findViewById(R.id.player_2_user_photo);
        mUserNameTextViewPlayer1 = (TheBoldFontTextView) findViewById(R.id.player_1_user_name);
        mUserNameTextViewPlayer2 = (TheBoldFontTextView) findViewById(R.id.player_2_user_name);
    }

    /**
     * Must be called before the dialog is shown; onCreate reads both arrays without a null check.
     */
    public void setPlayers(Player[] winnerPlayers, Player[] loserPlayers) {
        mWinnerPlayers = winnerPlayers;
        mLoserPlayers = loserPlayers;
    }

    private void setPlayersInformation() {
        Player myPlayer = null;
        mWinLoseText = (GradientStrokeTextView) findViewById(R.id.status_win_lose_text);

        // Stops at the first index where either side holds MY_PLAYER. At each index the winner
        // side is checked before the loser side.
        for (int i = 0; i < mWinnerPlayers.length; ++i) {
            // The loop indexes both arrays with the same i, so the loser array must be at least as
            // long as the winner array. When neither side holds MY_PLAYER, myPlayer stays null and
            // the names, photo and win/lose text are left as the layout has them.
            if (mWinnerPlayers[i].getEntityId() == TypeOfEntity.MY_PLAYER) {
                myPlayer = mWinnerPlayers[i];
                mWinner = true;
                break;
            } else if (mLoserPlayers[i].getEntityId() == TypeOfEntity.MY_PLAYER) {
                myPlayer = mLoserPlayers[i];
                mWinner = false;
                break;
            }
        }

        if (myPlayer != null) {
            // Keeps the text before the first underscore, so "Ana_42" shows as "Ana". A name with
            // no underscore is shown whole.
            mUserNameTextViewPlayer1.setText(myPlayer.getPlayerProfile().getName().split("_")[0]);
            mCircleImagePlayer1.setImage(myPlayer.getPlayerProfile().getPhotoDrawable());

            if (mWinner) {
                mWinLoseText.setText(getContext().getString(R.string.match_win_status));

                //YOU WIN!
                SoundManager.getInstance().playYouWin();

                // Checks partner player
                if (mWinnerPlayers.length > 1) {
                    setPartnerPlayerInformation(mWinnerPlayers);
                }

            } else {
                //YOU LOSE!
                SoundManager.getInstance().playYouLose();

                mWinLoseText.setStrokeColor(getContext().getResources().getColor(R.color.lose_stroke_score_color));
                mWinLoseText.setText(getContext().getString(R.string.match_lose_status));

                // The decorations around the first slot are hidden on a loss, and those around the
                // second slot only when a partner is shown.
                findViewById(R.id.win_player_1_greek_left).setVisibility(View.INVISIBLE);
                findViewById(R.id.win_player_1_greek_right).setVisibility(View.INVISIBLE);

                // Checks partner player
                if (mLoserPlayers.length > 1) {
                    setPartnerPlayerInformation(mLoserPlayers);
                    findViewById(R.id.win_player_2_greek_left).setVisibility(View.INVISIBLE);
                    findViewById(R.id.win_player_2_greek_right).setVisibility(View.INVISIBLE);
                }
            }
        }
    }

    /**
     * Fills the second slot with the partner. If the first entry is not TOP_PLAYER, the second
     * entry is taken without checking its type. Callers only pass arrays longer than one.
     */
    private void setPartnerPlayerInformation(Player[] players) {
        Player partnerPlayer;

        // TOP_PLAYER is the local player's partner
        if (players[0].getEntityId() == TypeOfEntity.TOP_PLAYER) {
            partnerPlayer = players[0];
        } else {
            partnerPlayer = players[1];
        }

        mUserNameTextViewPlayer2.setText(partnerPlayer.getPlayerProfile().getName().split("_")[0]);
        mCircleImagePlayer2.setImage(partnerPlayer.getPlayerProfile().getPhotoDrawable());
    }

    private void setScoreInformation() {
        TheBoldFontTextView playerPoints1 = (TheBoldFontTextView) findViewById(R.id.player_1_points_text);
        TheBoldFontTextView playerPoints2 = (TheBoldFontTextView) findViewById(R.id.player_2_points_text);

        if (mOnline) {
            // Both slots show the same profile value; for example, 12 appears as "+12" for the
            // player and for the partner.
            int matchPoints = MyPlayerProfile.getInstance().getMatchPoints();

            playerPoints1.setText(PLUS + String.valueOf(matchPoints));

            // Team size is read from the winner array. A one-player side hides the whole second
            // info block.
            if (mWinnerPlayers.length > 1) {
                playerPoints2.setText(PLUS + String.valueOf(matchPoints));
            } else {
                findViewById(R.id.win_lose_player_2_info).setVisibility(View.GONE);
            }

            // On an online loss, sharing is hidden and both photo strokes and both names turn to
            // the lose colours, even when the second block is hidden.
            if (!mWinner) {
                findViewById(R.id.share_score_layout).setVisibility(View.GONE);

                mCircleImagePlayer1.setStrokeColor(mContext.getResources().getColor(R.color.score_red));
                mCircleImagePlayer2.setStrokeColor(mContext.getResources().getColor(R.color.score_red));

                mUserNameTextViewPlayer1.setTextColor(mContext.getResources().getColor(R.color.lose_player_name_color));
                mUserNameTextViewPlayer2.setTextColor(mContext.getResources().getColor(R.color.lose_player_name_color));
            }

        } else {
            // Offline shows no points, no second info block and no share button, whatever the team
            // size.
            playerPoints1.setVisibility(View.GONE);
            findViewById(R.id.player_1_pts_word).setVisibility(View.GONE);
            findViewById(R.id.win_lose_player_2_info).setVisibility(View.GONE);
            findViewById(R.id.share_score_layout).setVisibility(View.GONE);
        }
    }

    /**
     * The listener is checked at click time, so setListener may also be called after the dialog is
     * shown.
     */
    private void setButtonListeners() {
        findViewById(R.id.quit_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onQuitGameRequested();
                }
            }
        });

        findViewById(R.id.rematch_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onRematchGameRequested();
                }
            }
        });

        findViewById(R.id.share_score_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Shares the profile photo and the profile score, cast to int.
                ShareScoreUtils.startShareIntent(mContext,
                        MyPlayerProfile.getInstance().getPhotoDrawable(),
                        (int) MyPlayerProfile.getInstance().getScore());
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Because the dialog is not cancelable, super leaves it open; only the listener reacts to
        // the back key.
        super.onBackPressed();
        if (listener != null) {
            listener.onQuitGameRequested();
        }
    }

    public void setListener(GameResultDialogListener listener) {
        this.listener = listener;
    }

    public interface GameResultDialogListener {
        public void onQuitGameRequested();

        public void onRematchGameRequested();
    }

    /**
     * Reloads the visible strings from resources, for example after the app language changes. The
     * win or lose text is picked again from the stored mWinner. This needs onCreate to have run,
     * since it uses mWinLoseText and findViewById.
     */
    public void updateLanguage() {
        if (mWinner) {
            mWinLoseText.setText(getContext().getString(R.string.match_win_status));
        } else {
            mWinLoseText.setText(getContext().getString(R.string.match_lose_status));
        }

        ((TextView)findViewById(R.id.share_your_text_view)).setText(R.string.match_share_text);
        ((TextView)findViewById(R.id.score_text_view)).setText(R.string.match_score_text);
        ((Button)findViewById(R.id.quit_button)).setText(R.string.match_button_quit);
        ((Button)findViewById(R.id.rematch_button)).setText(R.string.match_button_rematch);
    }
}
