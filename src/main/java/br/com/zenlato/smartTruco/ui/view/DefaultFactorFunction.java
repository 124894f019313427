/*
 * Supplies a constant factor of 1.0 as a no-argument Kotlin function; SignalQualifierCircle starts
 * with this shared INSTANCE, so it draws at amount 0, its smallest ring.
 */
package br.com.zenlato.smartTruco.ui.view;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class DefaultFactorFunction extends Lambda<Float> implements Function0<Float> {
    public static final DefaultFactorFunction INSTANCE = new DefaultFactorFunction();

    @Override
    public Float invoke() {
        return this.getFactor();
    }

    DefaultFactorFunction() {
        super(0);
    }

    public final float getFactor() {
        return 1.0F;
    }
}
