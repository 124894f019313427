/*
 * Collects the game settings (player count, match count, deck type and table layout) inside the
 * general dialog frame. It starts from the values saved in Preferences and writes each change back
 * as soon as it is made. Clicks arrive through the ButterKnife handlers at the bottom and are
 * routed to setPlayers, setMatches, setDeckType or setTableType, each of which stores the choice,
 * updates which buttons show as selected and persists it. Deck and table each have a checkbox and
 * two labels kept in step, and the toggle methods stop the checkbox from feeding its own change
 * back. Subclasses use validatePlayers and validateMatches, which toast a message when a choice is
 * unset, and must implement onSetupCancelled.
 */
package br.com.zenlato.smartTruco.ui.dialogs;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import br.com.zenlato.smartTruco.R;
import br.com.zenlato.smartTruco.roomaction.LayoutStyle;
import br.com.zenlato.smartTruco.widget.toast.Toaster;
import br.com.zenlato.smartTruco.persistence.preferences.Preferences;
import br.com.zenlato.smartTruco.util.ViewUtils;
import br.com.zenlato.smartTruco.util.ViewUtils2;
import br.com.zenlato.smarttruco.gamecore.enums.DeckType;
import br.com.zenlato.smarttruco.gamecore.enums.NumberOfMatches;
import br.com.zenlato.smarttruco.gamecore.enums.NumberOfPlayers;

import butterknife.BindView;
import butterknife.OnCheckedChanged;
import butterknife.OnClick;

public abstract class GameSetupDialog extends GeneralDialog {
    /**
     * The current selections, read from Preferences in the constructor and visible to subclasses;
     * for players and matches, null and NONE both count as unset in the validators.
     */
    protected NumberOfPlayers playerCount;
    protected NumberOfMatches matchCount;
    protected DeckType deckType;
    protected LayoutStyle tableType;

    @BindView(R.id.top_container)
    View mTopContainer;
    @BindView(R.id.bottom_container)
    View mBottomContainer;

    @BindView(R.id.two_players_button)
    ImageButton mTwoPlayersButton;
    @BindView(R.id.four_players_button)
    ImageButton mFourPlayersButton;
    @BindView(R.id.six_players_button)
    ImageButton mSixPlayersButton;

    @BindView(R.id.one_match_button)
    Button mOneMatchButton;
    @BindView(R.id.three_matches_button)
    Button mThreeMatchesButton;
    @BindView(R.id.five_matches_button)
    Button mFiveMatchesButton;

    @BindView(R.id.deck_type_checkBox)
    CheckBox mDeckTypeCheckBox;
    @BindView(R.id.dirty_deck_button)
    TextView mDirtyDeckButton;
    @BindView(R.id.clean_deck_button)
    TextView mCleanDeckButton;

    @BindView(R.id.table_type_checkBox)
    CheckBox mTableTypeCheckBox;
    @BindView(R.id.classic_table_button)
    TextView mClassicTableButton;
    @BindView(R.id.alternative_table_button)
    TextView mAlternativeTableButton;

    /**
     * Set by disableSixPlayers and consulted on every refreshViews, so the six-player button stays
     * hidden even after the layout is rebuilt.
     */
    private boolean sixPlayersDisabled;
    /**
     * Resource id the cached toast was built for; 0 means none, which makes showMessage build a
     * new toast.
     */
    private int lastMessageResId;
    private Toast messageToast;

    /**
     * The saved settings are read before any view exists; the views are bound later in onCreate,
     * and only refreshViews pushes these values onto the buttons.
     */
    public GameSetupDialog(Context context, int titleResId) {
        super(context, titleResId, R.layout.layout_dialog_game_setup);

        playerCount = Preferences.getNumberOfPlayers();
        matchCount = Preferences.getNumberOfMatches();
        deckType = Preferences.getDeckType();
        tableType = Preferences.getTableType();
    }

    protected void setPlayers(NumberOfPlayers players) {
        playerCount = players;
        playClickSound();

        updatePlayersButtons();

        // Saving on every click means the choice is already stored even if the dialog is then
        // cancelled.
        Preferences.setNumberOfPlayers(playerCount);
    }

    /**
     * At most one of the three buttons ends up selected; with NONE or null, none is.
     */
    private void updatePlayersButtons() {
        mTwoPlayersButton.setSelected(playerCount == NumberOfPlayers.TWO);
        mFourPlayersButton.setSelected(playerCount == NumberOfPlayers.FOUR);
        mSixPlayersButton.setSelected(playerCount == NumberOfPlayers.SIX);
    }

    protected void setMatches(NumberOfMatches matches) {
        matchCount = matches;
        playClickSound();

        updateMatchesButtons();

        Preferences.setNumberOfMatches(matchCount);
    }

    private void updateMatchesButtons() {
        mOneMatchButton.setSelected(matchCount == NumberOfMatches.ONE);
        mThreeMatchesButton.setSelected(matchCount == NumberOfMatches.THREE);
        mFiveMatchesButton.setSelected(matchCount == NumberOfMatches.FIVE);
    }

    /**
     * Unlike setPlayers, the sound plays first, and saving happens inside updateDeckViews because
     * the checkbox path shares it.
     */
    private void setDeckType(DeckType type) {
        playClickSound();
        deckType = type;

        updateDeckViews();
    }

    private void updateDeckViews() {
        // Changing the checkbox here fires onDeckTypeCheckboxCheckedChanged, but deckType already
        // holds the new value, so toggleDeckType finds no difference and the chain stops.
        mDeckTypeCheckBox.setChecked(deckType == DeckType.CLEAN);
        mDirtyDeckButton.setSelected(deckType == DeckType.DIRTY);
        mCleanDeckButton.setSelected(deckType == DeckType.CLEAN);

        Preferences.setDeckType(deckType);
    }

    private void setTableType(LayoutStyle type) {
        playClickSound();
        tableType = type;

        updateTableViews();
    }

    private void updateTableViews() {
        mTableTypeCheckBox.setChecked(tableType == LayoutStyle.ALTERNATIVE);
        mClassicTableButton.setSelected(tableType == LayoutStyle.CLASSIC);
        mAlternativeTableButton.setSelected(tableType == LayoutStyle.ALTERNATIVE);

        Preferences.setTableType(tableType);
    }

    /**
     * On phones, gives the players/matches row and the deck/table row the wider of their two
     * natural widths. It then sets the deck options height to the players-button dimension and the
     * table options height to the measured matches options height. For example, natural widths of
     * 300 and 340 both become 340. Tablets keep the layout's own sizes.
     */
    private void equalizeContainers() {
        if (ViewUtils.isTablet()) {
            return;
        }

        // A zero-size UNSPECIFIED spec lets each view report its natural size with no parent
        // limit.
        int measureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);

        View playersMatchesContainer = findViewById(R.id.players_matches_container);
        View deckTableContainer = findViewById(R.id.deck_table_container);
        View matchesOptionsContainer = findViewById(R.id.matches_options_container);
        View deckOptionsContainer = findViewById(R.id.deck_options_container);
        View tableOptionsContainer = findViewById(R.id.table_options_container);

        playersMatchesContainer.measure(measureSpec, measureSpec);
        deckTableContainer.measure(measureSpec, measureSpec);
        matchesOptionsContainer.measure(measureSpec, measureSpec);

        int width = Math.max(
                playersMatchesContainer.getMeasuredWidth(),
                deckTableContainer.getMeasuredWidth());

        int height1 = (int) getContext().getResources().getDimension(R.dimen.dialog_game_setup_players_button_height);
        int height2 = matchesOptionsContainer.getMeasuredHeight();

        ViewUtils2.setWidth(playersMatchesContainer, width);
        ViewUtils2.setWidth(deckTableContainer, width);
        ViewUtils2.setHeight(deckOptionsContainer, height1);
        ViewUtils2.setHeight(tableOptionsContainer, height2);
    }

    /**
     * The deck and table option labels share the widest natural width, so all four line up.
     */
    private void equalizeButtonWidths() {
        int measureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);

        mDirtyDeckButton.measure(measureSpec, measureSpec);
        mCleanDeckButton.measure(measureSpec, measureSpec);
        mClassicTableButton.measure(measureSpec, measureSpec);
        mAlternativeTableButton.measure(measureSpec, measureSpec);

        int width = Math.max(
                Math.max(
                        Math.max(mDirtyDeckButton.getMeasuredWidth(), mCleanDeckButton.getMeasuredWidth()),
                        mClassicTableButton.getMeasuredWidth()),
                mAlternativeTableButton.getMeasuredWidth());

        // Only the width is forced and the height stays WRAP_CONTENT; for example, natural widths
        // of 80, 95, 110 and 100 all become 110.
        ViewUtils2.setSize(mDirtyDeckButton, width, ViewGroup.LayoutParams.WRAP_CONTENT);
        ViewUtils2.setSize(mCleanDeckButton, width, ViewGroup.LayoutParams.WRAP_CONTENT);
        ViewUtils2.setSize(mClassicTableButton, width, ViewGroup.LayoutParams.WRAP_CONTENT);
        ViewUtils2.setSize(mAlternativeTableButton, width, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    protected void refreshViews() {
        super.refreshViews();

        // Label widths are fixed first, so equalizeContainers measures the deck/table row with the
        // widened labels.
        equalizeButtonWidths();
        equalizeContainers();

        // Pushes the stored selections onto the freshly bound views, including after resetState
        // rebuilds the layout.
        updatePlayersButtons();
        updateMatchesButtons();
        updateDeckViews();
        updateTableViews();

        // The flag is reapplied on every refresh, so a rebuilt layout honours an earlier
        // disableSixPlayers call.
        mSixPlayersButton.setVisibility(sixPlayersDisabled ? View.GONE : View.VISIBLE);
    }

    @Override
    protected void resetState() {
        // initialize re-inflates and rebinds the whole dialog, and its refreshViews reapplies the
        // current selections; clearing lastMessageResId makes the next showMessage build a fresh
        // toast.
        initialize();
        lastMessageResId = 0;
    }

    protected void setupListeners() {
        super.setupListeners();
        // Cancelling by the back key, or by the background view when cancel-on-outside is enabled,
        // reaches the subclass through onSetupCancelled.
        setOnCancelListener(dialog -> onSetupCancelled());
    }

    protected abstract void onSetupCancelled();

    void showMessage(int messageResId) {
        // A new toast is built only when none exists yet or the message differs. Repeating the
        // same message, such as two invalid-matches attempts in a row, calls show on the same
        // Toast object again.
        if (messageToast == null || lastMessageResId != messageResId) {
            messageToast = Toaster.makeText(getContext(), messageResId, Toast.LENGTH_SHORT);
            lastMessageResId = messageResId;
        }

        messageToast.show();
    }

    protected boolean validateMatches() {
        // Null and NONE are both rejected; the toast is shown and false is returned so the caller
        // can stop.
        boolean valid = matchCount != null && matchCount != NumberOfMatches.NONE;

        if (!valid) {
            showMessage(R.string.dialog_game_setup_invalid_number_of_matches);
        }

        return valid;
    }

    protected boolean validatePlayers() {
        boolean valid = playerCount != null && playerCount != NumberOfPlayers.NONE;

        if (!valid) {
            showMessage(R.string.dialog_game_setup_invalid_number_of_players);
        }

        return valid;
    }

    /**
     * May run before the views are bound, hence the null check; the flag then makes refreshViews
     * hide the button later. A stored SIX choice is reset to NONE in memory only, without writing
     * Preferences, so validatePlayers fails until another count is picked.
     */
    public void disableSixPlayers() {
        sixPlayersDisabled = true;
        if (playerCount == NumberOfPlayers.SIX) {
            playerCount = NumberOfPlayers.NONE;
        }

        if (mSixPlayersButton != null) {
            mSixPlayersButton.setVisibility(View.GONE);
        }
    }

    //region #################################  View listeners  ###############################################################

    @OnClick(R.id.two_players_button)
    void onTwoPlayersButtonClicked() {
        setPlayers(NumberOfPlayers.TWO);
    }

    @OnClick(R.id.four_players_button)
    void onFourPlayersButtonClicked() {
        setPlayers(NumberOfPlayers.FOUR);
    }

    @OnClick(R.id.six_players_button)
    void onSixPlayersButtonClicked() {
        setPlayers(NumberOfPlayers.SIX);
    }

    @OnClick(R.id.one_match_button)
    void onOneMatchButtonClicked() {
        setMatches(NumberOfMatches.ONE);
    }

    @OnClick(R.id.three_matches_button)
    void onThreeMatchesButtonClicked() {
        setMatches(NumberOfMatches.THREE);
    }

    @OnClick(R.id.five_matches_button)
    void onFiveMatchesButtonClicked() {
        setMatches(NumberOfMatches.FIVE);
    }

    @OnClick(R.id.deck_type_checkBox)
    void onDeckTypeCheckBoxClicked() {
        // Only plays the sound; the state change arrives through onDeckTypeCheckboxCheckedChanged,
        // whose toggle path is silent.
        playClickSound();
    }

    @OnCheckedChanged(R.id.deck_type_checkBox)
    void onDeckTypeCheckboxCheckedChanged(boolean checked) {
        // Runs both for user taps and for setChecked calls made from updateDeckViews.
        toggleDeckType(checked);
    }

    @OnClick(R.id.dirty_deck_button)
    void onDirtyDeckButtonClicked() {
        setDeckType(DeckType.DIRTY);
    }

    @OnClick(R.id.clean_deck_button)
    void onCleanDeckButtonClicked() {
        setDeckType(DeckType.CLEAN);
    }

    @OnClick(R.id.table_type_checkBox)
    void onTableTypeCheckBoxClicked() {
        // Sound only, as with the deck checkbox; the table type changes in
        // onTableTypeCheckboxCheckedChanged.
        playClickSound();
    }

    @OnCheckedChanged(R.id.table_type_checkBox)
    void onTableTypeCheckboxCheckedChanged(boolean checked) {
        toggleTableType(checked);
    }

    @OnClick(R.id.classic_table_button)
    void onClassicTableTypeButtonClicked() {
        setTableType(LayoutStyle.CLASSIC);
    }

    @OnClick(R.id.alternative_table_button)
    void onAlternativeTableTypeButtonClicked() {
        setTableType(LayoutStyle.ALTERNATIVE);
    }

    private void toggleDeckType(boolean clean) {
        // Checked means CLEAN. The equality guard ends the loop updateDeckViews, then setChecked,
        // then this method; a real change is saved by updateDeckViews.
        DeckType type = clean ? DeckType.CLEAN : DeckType.DIRTY;

        if (deckType != type) {
            deckType = type;
            updateDeckViews();
        }
    }

    private void toggleTableType(boolean alternative) {
        // Same scheme as toggleDeckType, with checked meaning ALTERNATIVE.
        LayoutStyle type = alternative ? LayoutStyle.ALTERNATIVE : LayoutStyle.CLASSIC;

        if (tableType != type) {
            tableType = type;
            updateTableViews();
        }
    }

    //endregion
}
