package br.com.zenlato.smartTruco.ui.activities.online;

/**
 * The online match screen opened on the test room that HomeActivity.startTestRoom builds (two
 * players, a bot opponent, owner "Tester").
 */
public class TestGameStateActivity extends OnlineGameActivity {

    @Override
    protected String getScreenName() {
        return "Test Game State";
    }
}
