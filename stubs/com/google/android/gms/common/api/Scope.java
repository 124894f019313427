package com.google.android.gms.common.api;

/**
 * Stand-in for a Google sign-in scope, which is not part of this build; it keeps its name only,
 * since the sign-in stand-in is never signed in.
 */
public final class Scope {

    private final String name;

    public Scope(String name) {
        this.name = name;
    }
}
