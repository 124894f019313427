package br.com.zenlato.smartTruco.ui.activities;

import androidx.appcompat.app.AppCompatActivity;

/**
 * The base of the app's screens. A game screen answers true to isShowingGame.
 */
public abstract class PlainActivity extends AppCompatActivity {

    public boolean isShowingGame() {
        return false;
    }
}
