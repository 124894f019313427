/*
 * Builds a list of bot profiles for an offline game, each taking its name, photo and scores from a
 * ProfileGenerator. A fresh generator is made every third profile, so profiles share a generator
 * in groups of three.
 */
package br.com.zenlato.smartTruco.util;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.List;

import br.com.zenlato.smartTruco.MainApplication;
import br.com.zenlato.smartTruco.model.PlayerProfile;

/**
 * Profiles of the bots of an offline game, from ProfileGenerator: different names and photos,
 * scores near the user's.
 */
public class BotProfileFactory {

    private ProfileGenerator generator;

    /**
     * Returns an empty list when count is zero or less. With count 5, generators are created at i
     * = 0 and i = 3.
     */
    public List<PlayerProfile> createProfiles(int count) {
        List<PlayerProfile> profiles = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            // A generator hands out each of its three photos of a gender once.
            if (i % 3 == 0) {
                generator = new ProfileGenerator(MainApplication.instance);
            }
            generator.generateRandomResource();
            profiles.add(new PlayerProfile(generator.getName(), toBitmap(generator.getPhoto()), null,
                    generator.getScores(), 0));
        }
        return profiles;
    }

    /**
     * Only bitmap drawables carry a Bitmap; any other kind of drawable gives a null photo.
     */
    private static Bitmap toBitmap(Drawable drawable) {
        return drawable instanceof BitmapDrawable ? ((BitmapDrawable) drawable).getBitmap() : null;
    }
}
