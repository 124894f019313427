package h.b.a.a.g_2;

import android.content.Context;

/**
 * Stand-in for an obfuscated third-party builder that MainApplication sets up with the app's name
 * (a) and icon (b) and then builds (c). The library could not be identified, so this only keeps
 * the two values; building does nothing.
 */
public class b {

    private final Context context;
    private String name;
    private int icon;

    public b(Context context) {
        this.context = context;
    }

    public b a(String name) {
        this.name = name;
        return this;
    }

    public b b(int icon) {
        this.icon = icon;
        return this;
    }

    public void c() {
    }
}
