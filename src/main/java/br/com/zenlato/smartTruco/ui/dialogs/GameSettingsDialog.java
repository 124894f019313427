/*
 * Lets the user choose the table size and the best-of count, then reports both choices to a
 * GameSettingsDialogListener. The layout is inflated in the constructor, so setTitleText and
 * setOkButtonText work before the dialog is shown. Both choices start as null and only change when
 * an option button is tapped; each tap plays a sound and redraws that group's images. OK shows a
 * toast until both choices are made. After a valid OK it detaches the OK and Cancel listeners,
 * plays a sound, shows a progress bar and calls the listener, leaving the dialog open for the
 * caller to dismiss.
 */
package br.com.zenlato.smartTruco.ui.dialogs;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.Toast;

import br.com.zenlato.smartTruco.R;
import br.com.zenlato.smartTruco.enums.NumberOfMatches;
import br.com.zenlato.smartTruco.enums.NumberOfPlayers;
import br.com.zenlato.smartTruco.ui.view.TheBoldFontTextView;
import br.com.zenlato.smartTruco.util.multimedia.SoundManager;

public class GameSettingsDialog extends BaseDialog {
    private GameSettingsDialogListener mListener;
    /**
     * Singleton fetched in getReferences and used for every button sound.
     */
    private SoundManager mSoundManager;

    private ProgressBar mProgressBar;
    /**
     * Both selections are null until the user taps an option; the OK handler relies on null
     * meaning "not chosen".
     */
    private NumberOfPlayers mSelectedNumberOfPlayers;
    private NumberOfMatches mSelectedNumberOfMatches;

    private TheBoldFontTextView mTitle;
    private ImageButton mOneVsOneButton;
    private ImageButton mTwoVsTwoButton;
    private ImageButton mOneMatchButton;
    private ImageButton mThreeMatchButton;
    private ImageButton mFiveMatchButton;
    private Button mOkButton;
    private Button mCancelButton;

    public GameSettingsDialog(Context context) {
        super(context);
        // Inflating here rather than in onCreate lets the constructor find views and makes the
        // public setters usable right away.
        setContentView(R.layout.game_settings_dialog);

        // Only outside taps are blocked; the dialog stays cancelable by the back key.
        setCanceledOnTouchOutside(false);

        getReferences();
        setEvents();
    }

    /**
     * Besides caching the views, this sets the two section labels in upper case.
     */
    protected void getReferences() {
        TheBoldFontTextView mode = (TheBoldFontTextView) findViewById(R.id.game_settings_mode);
        mode.setText(getContext().getString(R.string.gameplay_mode).toUpperCase());

        TheBoldFontTextView bestOf = (TheBoldFontTextView) findViewById(R.id.game_settings_best_of);
        bestOf.setText(getContext().getString(R.string.best_of).toUpperCase());

        mTitle = (TheBoldFontTextView) findViewById(R.id.game_settings_title);
        mOneVsOneButton = (ImageButton) findViewById(R.id.one_vs_one_button);
        mTwoVsTwoButton = (ImageButton) findViewById(R.id.two_vs_two_button);
        mOneMatchButton = (ImageButton) findViewById(R.id.best_of_one_button);
        mThreeMatchButton = (ImageButton) findViewById(R.id.best_of_three_button);
        mFiveMatchButton = (ImageButton) findViewById(R.id.best_of_five_button);
        mOkButton = (Button) findViewById(R.id.ok_button);
        mCancelButton = (Button) findViewById(R.id.cancel_button);
        mSoundManager = SoundManager.getInstance();

        mProgressBar = (ProgressBar) findViewById(R.id.progressBar);
    }

    protected void setEvents() {
        mOneVsOneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mSoundManager.optionSelection();
                // The 1v1 button maps to NumberOfPlayers.TWO and the 2v2 button to FOUR, counting
                // every player at the table.
                mSelectedNumberOfPlayers = NumberOfPlayers.TWO;
                resetGameTypeButtons();
            }
        });

        mTwoVsTwoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mSoundManager.optionSelection();
                mSelectedNumberOfPlayers = NumberOfPlayers.FOUR;
                resetGameTypeButtons();
            }
        });

        mOneMatchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mSoundManager.optionSelection();
                mSelectedNumberOfMatches = NumberOfMatches.ONE;
                resetMatchButtons();
            }
        });

        mThreeMatchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mSoundManager.optionSelection();
                mSelectedNumberOfMatches = NumberOfMatches.THREE;
                resetMatchButtons();
            }
        });

        mFiveMatchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mSoundManager.optionSelection();
                mSelectedNumberOfMatches = NumberOfMatches.FIVE;
                resetMatchButtons();
            }
        });

        mOkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both groups must have a selection; otherwise a toast is shown and the dialog
                // stays as it was.
                if (mSelectedNumberOfPlayers == null || mSelectedNumberOfMatches == null) {
                    optionNotChoose();
                } else {
                    // Detaching both listeners makes a second OK or a late Cancel do nothing, so
                    // onCompleted is called at most once per dialog. The dialog is not dismissed
                    // here.
                    mOkButton.setOnClickListener(null);
                    mCancelButton.setOnClickListener(null);
                    mSoundManager.buttonOk();
                    // The progress bar stays visible until the caller dismisses the dialog.
                    mProgressBar.setVisibility(View.VISIBLE);

                    if (mListener != null) {
                        mListener.onCompleted(mSelectedNumberOfPlayers, mSelectedNumberOfMatches);
                    }
                }
            }
        });

        mCancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Listeners are cleared before dismissing; no listener callback is made on cancel.
                mOkButton.setOnClickListener(null);
                mCancelButton.setOnClickListener(null);
                dismiss();
            }
        });
    }

    /**
     * Public, so callers can show the same "choose an option" toast.
     */
    public void optionNotChoose() {
        Toast.makeText(getContext(), getContext().getResources().getString(R.string.player_need_choose_an_option), Toast.LENGTH_SHORT).show();
    }

    /**
     * Swaps the selected and unselected images. With a null selection, no image changes.
     */
    private void resetGameTypeButtons() {
        if (mSelectedNumberOfPlayers == NumberOfPlayers.TWO) {
            mOneVsOneButton.setImageResource(R.drawable.one_vs_one_selected);
            mTwoVsTwoButton.setImageResource(R.drawable.two_vs_two_unselected);
        } else if (mSelectedNumberOfPlayers == NumberOfPlayers.FOUR) {
            mOneVsOneButton.setImageResource(R.drawable.one_vs_one_unselected);
            mTwoVsTwoButton.setImageResource(R.drawable.two_vs_two_selected);
        }
    }

    /**
     * Exactly one of the three best-of images is shown as selected, matching
     * mSelectedNumberOfMatches.
     */
    private void resetMatchButtons() {
        if (mSelectedNumberOfMatches == NumberOfMatches.ONE) {
            mOneMatchButton.setImageResource(R.drawable.best_of_one_selected);
            mThreeMatchButton.setImageResource(R.drawable.best_of_three_unselected);
            mFiveMatchButton.setImageResource(R.drawable.best_of_five_unselected);
        } else if (mSelectedNumberOfMatches == NumberOfMatches.THREE) {
            mOneMatchButton.setImageResource(R.drawable.best_of_one_unselected);
            mThreeMatchButton.setImageResource(R.drawable.best_of_three_selected);
            mFiveMatchButton.setImageResource(R.drawable.best_of_five_unselected);
        } else if (mSelectedNumberOfMatches == NumberOfMatches.FIVE) {
            mOneMatchButton.setImageResource(R.drawable.best_of_one_unselected);
            mThreeMatchButton.setImageResource(R.drawable.best_of_three_unselected);
            mFiveMatchButton.setImageResource(R.drawable.best_of_five_selected);
        }
    }

    public void setTitleText(String titleText) {
        // The title is shown in upper case, using the default locale's rules.
        mTitle.setText(titleText.toUpperCase());
    }

    public void setOkButtonText(String okButtonText) {
        mOkButton.setText(okButtonText);
    }

    public void setListener(GameSettingsDialogListener listener) {
        this.mListener = listener;
    }

    public interface GameSettingsDialogListener {
        /**
         * Receives the table size and the best-of count once OK is accepted.
         */
        void onCompleted(NumberOfPlayers totalPlayers, NumberOfMatches totalGames);
    }
}
