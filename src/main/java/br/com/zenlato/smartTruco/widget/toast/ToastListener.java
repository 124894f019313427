package br.com.zenlato.smartTruco.widget.toast;

/**
 * Handed to a view model by its screen, so that the view model can have toasts shown.
 */
public class ToastListener {
}
