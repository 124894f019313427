/*
 * A fragment that draws the truco scoreboard: team scores, three round markers, up to five match
 * slots, the hand value, a chat button and a drop-down settings panel. It inflates its layout into
 * a FrameLayout of its own and caches every child view in fields; every update method then writes
 * through those fields. Game code drives it through the public update methods or through the
 * ScoreboardView callbacks, and each update also rewrites the accessibility description of the
 * area it touched. On a configuration change it re-inflates the layout, carries over visibility
 * state and asks the GameListener to repaint the rest.
 */
package br.com.zenlato.smartTruco.ui.fragments.game;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import br.com.zenlato.smartTruco.R;
import br.com.zenlato.smartTruco.state_machine.view.ScoreboardView;
import br.com.zenlato.smartTruco.animation.common.CardAnimator;
import br.com.zenlato.smartTruco.game.listener.GameListener;
import br.com.zenlato.smartTruco.persistence.preferences.Preferences;
import br.com.zenlato.smartTruco.ui.view.RoundMarkerView;
import br.com.zenlato.smartTruco.ui.view.SettingsButton;
import br.com.zenlato.smartTruco.ui.view.TeamScoreView;
import br.com.zenlato.smartTruco.util.SettingsActions;
import br.com.zenlato.smartTruco.util.ViewUtils2;
import br.com.zenlato.smartTruco.util.Tracker.EventLogger;
import br.com.zenlato.smarttruco.gamecore.enums.TeamColor;
import br.com.zenlato.smarttruco.gamecore.enums.TrucoType;
import br.com.zenlato.smartTruco.engine.match.Match;

import java.util.ArrayList;
import java.util.List;

public class ScoreboardFragment extends BaseFragment implements ScoreboardView {

    /**
     * Maps a hand value to its image; only 1, 2, 3, 4, 6, 8, 9, 10 and 12 have entries, so
     * setHandValue expects one of these.
     */
    private static final SparseIntArray HAND_VALUE_DRAWABLES = new SparseIntArray() {{
        append(1, R.drawable.hand_value_1);
        append(2, R.drawable.hand_value_2);
        append(3, R.drawable.hand_value_3);
        append(4, R.drawable.hand_value_4);
        append(6, R.drawable.hand_value_6);
        append(8, R.drawable.hand_value_8);
        append(9, R.drawable.hand_value_9);
        append(10, R.drawable.hand_value_10);
        append(12, R.drawable.hand_value_12);
    }};

    private RoundMarkerView[] roundMarkers;

    private View settingsButtonContainer;
    private SettingsButton musicButton;
    private SettingsButton soundButton;
    private SettingsButton vibrationButton;
    private SettingsButton manilhaButton;

    /**
     * Every registered listener is called, in order of registration, on each chat button click;
     * nothing ever removes one.
     */
    private ArrayList<OnChatClickListener> chatListeners = new ArrayList<>();
    private ImageView[] matchImages;
    private ImageView handValue;
    private OnSettingsClickListener settingsListener;
    private GameListener gameListener;

    /**
     * Picks the chat image: true gives the plain chat selector, false the new-message selector;
     * onCreate starts it at true.
     */
    private boolean showChatButton;
    /**
     * Set by hideChat and cleared by showChat; restoreChatState copies it into showChatButton.
     */
    private boolean chatHidden;
    private TeamScoreView userTeamScore;
    private TeamScoreView adversaryTeamScore;
    private LinearLayout settingsContainer;
    private View closeView;
    private View scoreContainer;
    private TextView matchLabel;
    private TextView roundLabel;
    private TextView valueLabel;

    private View chatButtonContainer;
    private ImageView chatImage;

    private View handValueContainer;

    private View rootView;

    /**
     * Reads the visibility of each match image's parent, since setMatchCount hides and shows the
     * parents rather than the images.
     */
    private int[] getMatchVisibilities() {
        int[] matchVisibilities = new int[matchImages.length];

        for (int i = 0; i < matchImages.length; i++) {
            matchVisibilities[i] = getParentView(matchImages[i]).getVisibility();
        }

        return matchVisibilities;
    }

    /**
     * Any count of three or more falls to the default and uses the "three" string.
     */
    private String getMatchCountText(int matches) {
        switch (matches) {
            case 0:
                return getString(R.string.scoreboard_match_zero_description);
            case 1:
                return getString(R.string.scoreboard_match_one_description);
            case 2:
                return getString(R.string.scoreboard_matches_two_description);
            default:
                return getString(R.string.scoreboard_matches_three_description);
        }
    }

    private String getPointsText(int points) {
        // Zero also takes the singular string, so only 2 or more points use the plural form.
        if (points == 0 || points == 1) {
            return getString(R.string.scoreboard_one_point_description, points);
        }

        return getString(R.string.scoreboard_many_points_description, points);
    }

    private void inflateLayout(ViewGroup container) {
        Context context = getContext();

        // With a non-null root, inflate attaches the layout to that container and returns the
        // container, so rootView is the outer frame and not the layout's own root.
        rootView = LayoutInflater
                .from(context)
                .inflate(R.layout.fragment_scoreboard, container);

        // findViews must run first: bindClickListeners and setupSettings read the fields it fills.
        findViews();
        bindClickListeners();
        setupSettings();
    }

    private void updateChatImage() {
        int imageResId = showChatButton
                ? R.drawable.chat_show_button_selector
                : R.drawable.chat_show_new_msg_button_selector;

        chatImage.setImageResource(imageResId);
    }

    private void setCloseListener(boolean listen) {
        if (listen) {
            // The listener returns true for every event, so while settings are open, touches on
            // the close view never reach views beneath it; only ACTION_UP closes the panel.
            closeView.setOnTouchListener((view, event) -> {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    view.performClick();
                    hideSettings();
                }
                return true;
            });
        } else {
            closeView.setOnTouchListener(null);
        }
    }

    private void bindClickListeners() {
        // The toggle runs before the external listener, so a listener that reads settingsContainer
        // sees the new state.
        settingsButtonContainer.setOnClickListener(view -> {
            if (settingsContainer.getVisibility() == View.VISIBLE) {
                hideSettings();
            } else {
                showSettings();
            }

            OnSettingsClickListener listener = settingsListener;

            if (listener != null) {
                listener.onClick();
            }
        });

        chatButtonContainer.setOnClickListener(view -> {
            // Opening chat closes an open settings panel first, then notifies each chat listener.
            if (settingsContainer.getVisibility() == View.VISIBLE) {
                hideSettings();
            }

            for (OnChatClickListener listener : chatListeners) {
                listener.onClick();
            }
        });

        musicButton.setOnClickListener(view -> SettingsActions.toggleMusic());
        soundButton.setOnClickListener(view -> SettingsActions.toggleSound());
        vibrationButton.setOnClickListener(view -> SettingsActions.toggleVibration());
        manilhaButton.setOnClickListener(view -> SettingsActions.toggleManilhaAnimation());
    }

    // region misc
    private void updateHandValueDescription(int value) {
        // A value of 1 takes the singular string; every other value, including 0, is formatted as
        // text into the plural one.
        String description = value == 1
                ? getString(R.string.hand_value_one_point_description)
                : getString(R.string.hand_value_many_points_description, String.valueOf(value));

        handValueContainer.setContentDescription(description);
    }
    // endregion

    // region settings
    private void setupSettings() {
        Resources resources = getResources();
        // getDimension returns pixels as a float; the cast truncates it before it becomes the bar
        // height.
        int height = ((int) resources.getDimension(R.dimen.activity_title_height));

        LinearLayout scoreboardBar = rootView.findViewById(R.id.scoreboard_bar);
        ViewUtils2.setSize(scoreboardBar, FrameLayout.LayoutParams.MATCH_PARENT, height);

        // Toggle states come from Preferences each time the layout is inflated, so a re-inflation
        // shows the stored values.
        musicButton.setChecked(Preferences.isMusicOn());
        soundButton.setChecked(Preferences.isSoundOn());
        vibrationButton.setChecked(Preferences.isVibrateOn());
        manilhaButton.setChecked(Preferences.isManilhaAnimationOn());

        String manilhaHelp = getString(R.string.settings_manilha_animation_description);
        manilhaButton.setCustomDescription(manilhaHelp);

        setLabels();
    }
    // endregion

    private View getParentView(View view) {
        return (View) view.getParent();
    }

    // region matches
    private void setMatchColor(ImageView matchImageView, Match match) {
        // Only YELLOW selects the yellow drawable; any other winner colour, including null, gets
        // the red one.
        matchImageView.setBackgroundResource(match.getWinnerColor() == TeamColor.YELLOW
                ? R.drawable.scoreboard_yellow_match
                : R.drawable.scoreboard_red_match);
    }

    private void updateMatchDescription(List<Match> matches) {
        String description;

        // Each match counts for exactly one team. For example, three matches where the user won
        // two give the texts for two and for one.
        if (matches.size() > 0) {
            int matchesWonByUser = 0;
            int matchesWonByAdversary = 0;

            for (Match match : matches) {
                if (match.isUserTeamWinner()) {
                    matchesWonByUser++;
                } else {
                    matchesWonByAdversary++;
                }
            }

            description = getString(
                    R.string.scoreboard_matches_description,
                    getMatchCountText(matchesWonByUser),
                    getMatchCountText(matchesWonByAdversary));
        } else {
            description = getString(R.string.scoreboard_match_first_description);
        }

        rootView.findViewById(R.id.match_container).setContentDescription(description);
    }
    // endregion

    private void restoreMatchVisibilities(int[] matchVisibilities) {
        for (int i = 0; i < matchImages.length; i++) {
            ImageView matchImageView = matchImages[i];
            View matchParentView = getParentView(matchImageView);
            matchParentView.setVisibility(matchVisibilities[i]);
        }
    }

    private void findViews() {
        userTeamScore = rootView.findViewById(R.id.user_team_score);
        adversaryTeamScore = rootView.findViewById(R.id.adversary_team_score);

        settingsContainer = rootView.findViewById(R.id.settings_container);
        scoreContainer = rootView.findViewById(R.id.score_container);
        handValueContainer = rootView.findViewById(R.id.hand_value_container);
        handValue = rootView.findViewById(R.id.hand_value);

        settingsButtonContainer = rootView.findViewById(R.id.settings_button_container);
        chatButtonContainer = rootView.findViewById(R.id.chat_button_container);
        chatImage = rootView.findViewById(R.id.chat);

        musicButton = rootView.findViewById(R.id.settings_music);
        soundButton = rootView.findViewById(R.id.settings_sound);
        vibrationButton = rootView.findViewById(R.id.settings_vibration);
        manilhaButton = rootView.findViewById(R.id.settings_manilha);

        roundLabel = rootView.findViewById(R.id.round_label);
        matchLabel = rootView.findViewById(R.id.match_label);
        valueLabel = rootView.findViewById(R.id.value_label);
        closeView = rootView.findViewById(R.id.close_view);

        // Array indexes match on-screen order: roundMarkers[i] is round i + 1 and matchImages[i]
        // is match i + 1, which the index arithmetic elsewhere relies on.
        roundMarkers = new RoundMarkerView[3];
        roundMarkers[0] = rootView.findViewById(R.id.round_1);
        roundMarkers[1] = rootView.findViewById(R.id.round_2);
        roundMarkers[2] = rootView.findViewById(R.id.round_3);

        matchImages = new ImageView[5];
        matchImages[0] = rootView.findViewById(R.id.match_1);
        matchImages[1] = rootView.findViewById(R.id.match_2);
        matchImages[2] = rootView.findViewById(R.id.match_3);
        matchImages[3] = rootView.findViewById(R.id.match_4);
        matchImages[4] = rootView.findViewById(R.id.match_5);
    }

    private void setRoundMarker(RoundMarkerView roundMarkerView, Match match, boolean animate) {
        // A null entry in the list stands for a drawn round and is passed on as a null colour.
        TeamColor teamColor = match != null ? match.getWinnerColor() : null;
        roundMarkerView.setRoundWinner(teamColor, animate);
    }

    private void updateRoundDescription(List<Match> matches) {
        StringBuilder roundDescription = new StringBuilder();

        // Descriptions are joined with no separator. For example, [user win, null] gives the "your
        // team won" text for round 1 followed by the draw text for round 2.
        for (int i = 0; i < matches.size(); i++) {
            int roundNumber = i + 1;

            Match match = matches.get(i);

            if (match == null) {
                roundDescription.append(getString(
                        R.string.scoreboard_round_draw_description, roundNumber));
            } else if (match.isUserTeamWinner()) {
                roundDescription.append(getString(
                        R.string.scoreboard_round_your_team_won_description, roundNumber));
            } else {
                roundDescription.append(getString(
                        R.string.scoreboard_round_adversary_team_won_description, roundNumber));
            }
        }

        // An empty list leaves the builder empty, so the "first round" text is used instead.
        if (roundDescription.toString().isEmpty()) {
            roundDescription.append(getString(R.string.scoreboard_round_first_description));
        }

        View roundContainer = rootView.findViewById(R.id.round_container);
        roundContainer.setContentDescription(roundDescription);
    }

    private void updateScoreDescription(int userScore, int adversaryScore) {
        String description = getString(
                R.string.scoreboard_score_description,
                getPointsText(userScore),
                getPointsText(adversaryScore));

        scoreContainer.setContentDescription(description);
    }

    private void setSettingsVisible(boolean visible) {
        // The settings button's background is light while the panel is open and dark while it is
        // closed.
        int settingsContainerBackgroundRes = visible
                ? R.color.score_new_background_light
                : R.color.score_new_background_dark;

        settingsContainer.setVisibility(visible ? View.VISIBLE : View.GONE);
        settingsButtonContainer.setBackgroundColor(
                getResources().getColor(settingsContainerBackgroundRes));
        // The close view only catches touches while the panel is visible; closing removes the
        // listener again.
        setCloseListener(visible);
    }

    private void setLabels() {
        userTeamScore.setTeamName(R.string.scoreboard_we);
        adversaryTeamScore.setTeamName(R.string.scoreboard_they);
        roundLabel.setText(R.string.scoreboard_round);
        matchLabel.setText(R.string.scoreboard_match);
        valueLabel.setText(R.string.scoreboard_value);

        musicButton.setText(R.string.settings_music);
        soundButton.setText(R.string.settings_sound);
        vibrationButton.setText(R.string.settings_vibration);
        manilhaButton.setText(R.string.settings_manilha);
    }

    private void showSettings() {
        setSettingsVisible(true);
    }

    public void addChatListener(OnChatClickListener listener) {
        chatListeners.add(listener);
    }

    public View getHandValueContainer() {
        return handValueContainer;
    }

    public View getScoreContainer() {
        return scoreContainer;
    }

    public View getRoundsView() {
        return rootView.findViewById(R.id.round_container);
    }

    public void hideSettings() {
        setSettingsVisible(false);
    }

    public void restoreChatState() {
        // When chat was hidden this restores the plain chat image; otherwise it switches to the
        // new-message image.
        showChatButton = chatHidden;
        updateChatImage();
    }

    /**
     * Both flags are set before updateChatImage, so the image is reset to the plain selector even
     * while it is invisible.
     */
    public void hideChat() {
        chatHidden = true;
        showChatButton = true;

        updateChatImage();
        chatImage.setVisibility(View.INVISIBLE);

        if (settingsContainer.getVisibility() == View.VISIBLE) {
            hideSettings();
        }
    }

    public void showChat() {
        chatHidden = false;
        chatImage.setVisibility(View.VISIBLE);
    }

    /**
     * Clears every slot, not only those in the list, then describes the list; the colours
     * themselves are redrawn by updateMatches.
     */
    public void resetMatches(List<Match> matches) {
        for (ImageView match : matchImages) {
            match.setBackgroundResource(R.color.transparent);
        }

        updateMatchDescription(matches);
    }

    public void setGameListener(GameListener gameListener) {
        // The base class is given the listener too; the field keeps it here for the
        // onViewRecreated call after re-inflation.
        super.attachGameController(gameListener);
        this.gameListener = gameListener;
    }

    public void setHandValue(int value) {
        handValue.setImageResource(HAND_VALUE_DRAWABLES.get(value));
        updateHandValueDescription(value);
    }

    public void setHandValueForType(TrucoType trucoType) {
        // PAULISTA starts a hand at 1 point and every other type at 2; both values have entries in
        // HAND_VALUE_DRAWABLES.
        int handValue = trucoType == TrucoType.PAULISTA ? 1 : 2;
        setHandValue(handValue);
    }

    public void animateLastMatch(List<Match> matches) {
        // Expects a non-empty list of at most five entries, since the last index also selects the
        // match image.
        int lastMatch = matches.size() - 1;
        Match matchWinner = matches.get(lastMatch);
        setMatchColor(matchImages[lastMatch], matchWinner);

        // Only the newest match slot is animated; earlier slots keep their colours as they are.
        Animation animation = CardAnimator.createAnimation(false);
        matchImages[lastMatch].startAnimation(animation);

        updateMatchDescription(matches);
    }

    public void animateLastRound(List<Match> matches) {
        // Expects one to three entries; the last index picks the round marker, and only that
        // marker is animated.
        int lastRound = matches.size() - 1;
        Match roundWinner = matches.get(lastRound);
        setRoundMarker(roundMarkers[lastRound], roundWinner, true);

        updateRoundDescription(matches);
    }

    public void updateMatches(List<Match> matches) {
        resetMatches(matches);

        // Entry i colours slot i, so the list may hold at most five matches.
        for (int i = 0; i < matches.size(); i++) {
            Match matchWinner = matches.get(i);
            setMatchColor(matchImages[i], matchWinner);
        }

        updateMatchDescription(matches);
    }

    /**
     * Shows the parents of the first matchCount images and hides the rest. For example, 3 shows
     * slots 1 to 3 and hides 4 and 5; 0 or less hides all five.
     */
    public void setMatchCount(int matchCount) {
        for (int i = 0; i < matchImages.length; i++) {
            int imageVisibility = i < matchCount
                    ? View.VISIBLE
                    : View.GONE;

            ImageView matchImageView = matchImages[i];
            ((View) matchImageView.getParent()).setVisibility(imageVisibility);
        }
    }

    public void setSettingsListener(OnSettingsClickListener listener) {
        settingsListener = listener;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Before removeAllViews discards the old views, the chat container visibility, settings
        // state and match slot visibilities are read from them.
        if (isViewPrepared()) {
            int chatVisibility = chatButtonContainer.getVisibility();
            boolean isSettingsVisible = settingsContainer.getVisibility() == View.VISIBLE;

            int[] matchVisibilities = getMatchVisibilities();

            ViewGroup fragmentView = (ViewGroup) getView();
            fragmentView.removeAllViews();

            // Re-inflating into the fragment's own view makes rootView that view and points every
            // cached field at the new children.
            inflateLayout(fragmentView);

            chatButtonContainer.setVisibility(chatVisibility);

            restoreMatchVisibilities(matchVisibilities);
            updateChatImage();

            if (isSettingsVisible) {
                showSettings();
            } else {
                hideSettings();
            }

            // Scores, rounds, match colours and team colours are not copied over here; the
            // listener is asked to redraw after the new views exist.
            GameListener gameListener = this.gameListener;

            if (gameListener != null) {
                gameListener.onViewRecreated();
            }

            super.onConfigurationChanged(newConfig);
        } else {
            // When the view is not ready, nothing is rebuilt and super is not called; the event
            // records the class name, isAdded() and !isDetached().
            EventLogger.logEvent(
                    "view_not_prepared_in_config_changed",
                    String.format(
                            "%s,%b,%b",
                            ScoreboardFragment.class.getSimpleName(),
                            isAdded(),
                            !isDetached()));
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Set here rather than in onCreateView, so it holds across the re-inflations done in
        // onConfigurationChanged.
        showChatButton = true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout goes into a frame of its own, which is the fragment's view; the fragment
        // manager puts that frame into the container.
        inflateLayout(new FrameLayout(inflater.getContext()));
        // The view starts with the type's opening hand value, read from Preferences.
        setHandValueForType(Preferences.getTrucoType());

        return rootView;
    }

    public void updateRounds(List<Match> rounds, boolean animate) {
        // Always walks all three markers: each is cleared first, then set only if the list has an
        // entry for it. For example, two rounds set markers 1 and 2 and leave marker 3 clear.
        for (int i = 0; i < 3; i++) {
            roundMarkers[i].clearMarker(animate);

            if (rounds.size() > i) {
                Match roundWinner = rounds.get(i);
                setRoundMarker(roundMarkers[i], roundWinner, animate);
            }
        }

        // The description covers every entry in the list, even beyond three, while markers only
        // cover three.
        updateRoundDescription(rounds);
    }

    public void updateTeamColor(boolean userTeam, TeamColor teamColor) {
        // Only YELLOW maps to the yellow colour; any other value, including null, gives red.
        int colorResId = teamColor == TeamColor.YELLOW
                ? R.color.score_new_yellow
                : R.color.score_new_red;

        int color = getResources().getColor(colorResId);

        // The flag picks the view: true is the user's team and false the adversary's.
        TeamScoreView teamScoreView = userTeam ? userTeamScore : adversaryTeamScore;
        teamScoreView.setTeamColor(color);
    }

    public void updateScores(int userPoints, int adversaryPoints, boolean animate) {
        // Both scores change before the description is rebuilt, so it never mixes an old and a new
        // score.
        userTeamScore.setScore(userPoints, animate);
        adversaryTeamScore.setScore(adversaryPoints, animate);

        updateScoreDescription(userPoints, adversaryPoints);
    }

    // ScoreboardView, as the state-machine screen (GameplayActivity) drives it: team 5 is the
    // yellow team, the user's; team 6 is red. Rounds and matches count from 1.
    @Override
    public void setTeamScore(int teamId, int score) {
        (teamId == 5 ? userTeamScore : adversaryTeamScore).setScore(score, true);
    }

    @Override
    public void resetTeamsRoundsColor() {
        // Clears without animation and leaves the round description as it was.
        for (RoundMarkerView marker : roundMarkers) {
            marker.clearMarker(false);
        }
    }

    @Override
    public void setTeamRoundColor(int teamId, int round) {
        // round is 1-based, so it must be 1 to 3. Any teamId other than 5 marks the round red.
        roundMarkers[round - 1].setRoundWinner(teamId == 5 ? TeamColor.YELLOW : TeamColor.RED, true);
    }

    @Override
    public void resetMatchesColor() {
        // Unlike resetMatches, this leaves the match description as it was.
        for (ImageView match : matchImages) {
            match.setBackgroundResource(R.color.transparent);
        }
    }

    @Override
    public void setMatchColor(int matchNumber, int winnerTeamId) {
        // matchNumber is 1-based, 1 to 5; this overload takes a team id where the private one
        // takes a Match.
        matchImages[matchNumber - 1].setBackgroundResource(winnerTeamId == 5
                ? R.drawable.scoreboard_yellow_match
                : R.drawable.scoreboard_red_match);
    }

    public void showChatButton() {
        chatButtonContainer.setVisibility(View.VISIBLE);
    }

    /**
     * Called with no arguments on every click of the chat button, after an open settings panel is
     * closed.
     */
    public interface OnChatClickListener {
        void onClick();
    }

    /**
     * Called on each click of the settings button, after the panel has been toggled.
     */
    public interface OnSettingsClickListener {
        void onClick();
    }
}
