package br.com.zenlato.smartTruco.ui.view;

import o.a0.b.a;
import o.a0.c.l_2;

final class DefaultFactorFunction extends l_2 implements a {
    public static final DefaultFactorFunction INSTANCE = new DefaultFactorFunction();

    @Override
    public Object b() {
        // The default factor is fixed at 1, so amount is 0 and a still, smallest ring is drawn.
        return this.getFactor();
    }

    DefaultFactorFunction() {
        super(0);
    }

    public final float getFactor() {
        return 1.0F;
    }
}
