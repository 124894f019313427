package br.com.zenlato.smartTruco.util;

/**
 * The application's shared services, created once by MainApplication (getUtils).
 */
public class AppComponent {
}
