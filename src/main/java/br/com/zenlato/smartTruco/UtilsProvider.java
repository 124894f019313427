/*
 * Returns a new AppComponent on each invoke; MainApplication passes this single INSTANCE to a
 * Kotlin lazy, so there the component is built only once.
 */
package br.com.zenlato.smartTruco;

import br.com.zenlato.smartTruco.util.AppComponent;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class UtilsProvider extends Lambda<AppComponent> implements Function0<AppComponent> {

    public static final UtilsProvider INSTANCE = new UtilsProvider();

    UtilsProvider() {
        super(0);
    }

    @Override
    public final AppComponent invoke() {
        return new AppComponent();
    }
}
