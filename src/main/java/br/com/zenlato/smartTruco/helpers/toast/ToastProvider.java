package br.com.zenlato.smartTruco.helpers.toast;

/**
 * Handed to a view model by its screen, so that the view model can have toasts made.
 */
public class ToastProvider {
}
