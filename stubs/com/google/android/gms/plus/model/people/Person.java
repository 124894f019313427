package com.google.android.gms.plus.model.people;

/**
 * Stand-in for a Google+ person, which is not part of this build; since nobody is ever signed in,
 * none exists.
 */
public interface Person {
}
