package com.google.android.gms.common.api;

/**
 * Stand-in for a Google Play services API token (Plus.API, Games.API), which is not part of this
 * build; the sign-in stand-in is never signed in.
 */
public final class Api {
}
