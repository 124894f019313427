/*
 * Wires the setup dialog's views to its fields and handlers in the form ButterKnife expects, and
 * is built when ButterKnife.bind runs from GeneralDialog.initialize. The base binding runs first.
 * Each view is then looked up by id, cast to its field's type, kept in a private field and given a
 * listener that forwards to the matching GameSetupDialog method. The two checkboxes each get a
 * checked-change listener, which drives the state, and a click listener, which only plays the
 * sound.
 */
package br.com.zenlato.smartTruco.ui.dialogs;

import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.TextView;

import br.com.zenlato.smartTruco.R;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class GameSetupDialog_ViewBinding extends GeneralDialog_ViewBinding {
    /**
     * The dialog being bound; the listeners capture the constructor parameter, not this field.
     */
    private GameSetupDialog target;

    /**
     * Each view a listener was attached to, kept alongside the dialog's own field for it.
     */
    private View twoPlayersView;
    private View fourPlayersView;
    private View sixPlayersView;

    private View oneMatchView;
    private View threeMatchesView;
    private View fiveMatchesView;

    private View deckTypeView;
    private View dirtyDeckView;
    private View cleanDeckView;

    private View tableTypeView;
    private View classicTableView;
    private View alternativeTableView;

    public GameSetupDialog_ViewBinding(GameSetupDialog target, View source) {
        // The base dialog's content, title and buttons are bound first, so everything
        // GeneralDialog needs exists before the setup views are wired.
        super(target, source);

        this.target = target;

        // findRequiredView fails with the quoted description when the id is missing from the
        // inflated layout, so a layout without these containers breaks at bind time.
        target.mTopContainer = Utils.findRequiredView(source, R.id.top_container, "field 'mTopContainer'");
        target.mBottomContainer = Utils.findRequiredView(source, R.id.bottom_container, "field 'mBottomContainer'");

        View view;

        // Lookup and cast are separate steps because the same view serves both the field and the
        // click handler; castView rejects a view of another type.
        view = Utils.findRequiredView(source, R.id.two_players_button, "field 'mTwoPlayersButton' and method 'onTwoPlayersButtonClicked'");
        target.mTwoPlayersButton = Utils.castView(view, R.id.two_players_button, "field 'mTwoPlayersButton'", ImageButton.class);
        twoPlayersView = view;
        // DebouncingOnClickListener ignores a click that follows too quickly after one it already
        // handled, so a fast double tap reaches onTwoPlayersButtonClicked once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            public void doClick(View source) {
                target.onTwoPlayersButtonClicked();
            }
        });

        view = Utils.findRequiredView(source, R.id.four_players_button, "field 'mFourPlayersButton' and method 'onFourPlayersButtonClicked'");
        target.mFourPlayersButton = Utils.castView(view, R.id.four_players_button, "field 'mFourPlayersButton'", ImageButton.class);
        fourPlayersView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            public void doClick(View source) {
                target.onFourPlayersButtonClicked();
            }
        });

        // Bound like the other player buttons whether or not six players is allowed; hiding it is
        // left to the dialog's sixPlayersDisabled flag.
        view = Utils.findRequiredView(source, R.id.six_players_button, "field 'mSixPlayersButton' and method 'onSixPlayersButtonClicked'");
        target.mSixPlayersButton = Utils.castView(view, R.id.six_players_button, "field 'mSixPlayersButton'", ImageButton.class);
        sixPlayersView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            public void doClick(View source) {
                target.onSixPlayersButtonClicked();
            }
        });

        // Match buttons are cast to Button, not ImageButton as for players, so the layout must use
        // a matching type.
        view = Utils.findRequiredView(source, R.id.one_match_button, "field 'mOneMatchButton' and method 'onOneMatchButtonClicked'");
        target.mOneMatchButton = Utils.castView(view, R.id.one_match_button, "field 'mOneMatchButton'", Button.class);
        oneMatchView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            public void doClick(View source) {
                target.onOneMatchButtonClicked();
            }
        });

        view = Utils.findRequiredView(source, R.id.three_matches_button, "field 'mThreeMatchesButton' and method 'onThreeMatchesButtonClicked'");
        target.mThreeMatchesButton = Utils.castView(view, R.id.three_matches_button, "field 'mThreeMatchesButton'", Button.class);
        threeMatchesView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            public void doClick(View source) {
                target.onThreeMatchesButtonClicked();
            }
        });

        view = Utils.findRequiredView(source, R.id.five_matches_button, "field 'mFiveMatchesButton' and method 'onFiveMatchesButtonClicked'");
        target.mFiveMatchesButton = Utils.castView(view, R.id.five_matches_button, "field 'mFiveMatchesButton'", Button.class);
        fiveMatchesView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            public void doClick(View source) {
                target.onFiveMatchesButtonClicked();
            }
        });

        // One view gets two handlers here, and the description string names both for the error
        // message.
        view = Utils.findRequiredView(source, R.id.deck_type_checkBox, "field 'mDeckTypeCheckBox', method 'onDeckTypeCheckboxCheckedChanged', and method 'onDeckTypeCheckBoxClicked'");
        target.mDeckTypeCheckBox = Utils.castView(view, R.id.deck_type_checkBox, "field 'mDeckTypeCheckBox'", CheckBox.class);
        deckTypeView = view;
        ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton button, boolean checked) {
                target.onDeckTypeCheckboxCheckedChanged(checked);
            }
        });
        // A CompoundButton toggles its checked state before its click listener runs, so by the
        // time onDeckTypeCheckBoxClicked plays the sound, the deck type has already changed.
        view.setOnClickListener(new DebouncingOnClickListener() {
            public void doClick(View source) {
                target.onDeckTypeCheckBoxClicked();
            }
        });

        // The deck labels are TextViews acting as buttons; their clicks set the deck type directly
        // through setDeckType.
        view = Utils.findRequiredView(source, R.id.dirty_deck_button, "field 'mDirtyDeckButton' and method 'onDirtyDeckButtonClicked'");
        target.mDirtyDeckButton = Utils.castView(view, R.id.dirty_deck_button, "field 'mDirtyDeckButton'", TextView.class);
        dirtyDeckView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            public void doClick(View source) {
                target.onDirtyDeckButtonClicked();
            }
        });

        view = Utils.findRequiredView(source, R.id.clean_deck_button, "field 'mCleanDeckButton' and method 'onCleanDeckButtonClicked'");
        target.mCleanDeckButton = Utils.castView(view, R.id.clean_deck_button, "field 'mCleanDeckButton'", TextView.class);
        cleanDeckView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            public void doClick(View source) {
                target.onCleanDeckButtonClicked();
            }
        });

        // Same two-listener arrangement as the deck checkbox, here for the table type.
        view = Utils.findRequiredView(source, R.id.table_type_checkBox, "field 'mTableTypeCheckBox', method 'onTableTypeCheckboxCheckedChanged', and method 'onTableTypeCheckBoxClicked'");
        target.mTableTypeCheckBox = Utils.castView(view, R.id.table_type_checkBox, "field 'mTableTypeCheckBox'", CheckBox.class);
        tableTypeView = view;
        ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton button, boolean checked) {
                target.onTableTypeCheckboxCheckedChanged(checked);
            }
        });
        view.setOnClickListener(new DebouncingOnClickListener() {
            public void doClick(View source) {
                target.onTableTypeCheckBoxClicked();
            }
        });

        // Table labels call setTableType, which also moves the table checkbox through
        // updateTableViews.
        view = Utils.findRequiredView(source, R.id.classic_table_button, "field 'mClassicTableButton' and method 'onClassicTableTypeButtonClicked'");
        target.mClassicTableButton = Utils.castView(view, R.id.classic_table_button, "field 'mClassicTableButton'", TextView.class);
        classicTableView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            public void doClick(View source) {
                target.onClassicTableTypeButtonClicked();
            }
        });

        view = Utils.findRequiredView(source, R.id.alternative_table_button, "field 'mAlternativeTableButton' and method 'onAlternativeTableTypeButtonClicked'");
        target.mAlternativeTableButton = Utils.castView(view, R.id.alternative_table_button, "field 'mAlternativeTableButton'", TextView.class);
        alternativeTableView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            public void doClick(View source) {
                target.onAlternativeTableTypeButtonClicked();
            }
        });
    }
}
