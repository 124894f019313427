/*
 * Declares the photo kinds as an enum, of which only NONE exists.
 */
package br.com.zenlato.smartTruco.util.photo;

/**
 * Holds the kind of profile photo the user chose, kept in Preferences.profileType.
 */
public class PhotoManager {

    public enum PhotoType {
        NONE
    }
}
