package br.com.zenlato.smartTruco.ui.activities;

/**
 * The base of the home screen.
 */
public abstract class BaseActivity2 extends PlainActivity {
}
