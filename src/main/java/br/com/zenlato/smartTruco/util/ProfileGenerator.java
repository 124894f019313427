/*
 * Produces a name, avatar drawable and score for a bot, which callers read back through the
 * getters after one of the generate calls. Names come from string arrays resolved for a chosen
 * locale, and photos are three fixed avatars per gender. The unseeded generateRandomResource draws
 * at random and removes the chosen name and photo from the pools, so one instance hands out
 * distinct bots. The seeded overload is deterministic for a given seed and removes nothing.
 */
package br.com.zenlato.smartTruco.util;

import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;

import br.com.zenlato.smartTruco.R;
import br.com.zenlato.smartTruco.model.MyPlayerProfile;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Random;

/**
 * Classe utilitária que gera perfis para bots
 */
public class ProfileGenerator {

    /**
     * Only this value means female; any other gender value takes the male branches.
     */
    public static final int FEMALE = 0;
    /**
     * Despite the name, this is added to the score as a base, not used as a multiplier.
     */
    public static final int MULTIPLY_SCORE_FACTOR = 20;

    private ArrayList<String> mFemNames;
    private ArrayList<String> mMaleNames;

    private List<Integer> mFemPhotos;
    private List<Integer> mMalePhotos;

    private Drawable mPhoto;
    private String mName;
    private Context mContext;
    private Random mRandom;
    private int mRandGender;

    private int mScores;

    public ProfileGenerator(Context context) {
        this(context, Locale.getDefault());
    }

    /**
     * Only the name arrays are read through the locale-specific resources; the avatar ids do not
     * depend on locale.
     */
    public ProfileGenerator(Context context, Locale locale) {
        mContext = context;

        mRandom = new Random();

        final Resources resources = getResources(locale);

        mFemNames = new ArrayList<>();
        Collections.addAll(mFemNames,
                resources.getStringArray(R.array.player_names_array_fem));
        mMaleNames = new ArrayList<>();
        Collections.addAll(mMaleNames,
                resources.getStringArray(R.array.player_names_array_male));

        mFemPhotos = new ArrayList<>();
        mFemPhotos.add(R.drawable.truco_avatar_04);
        mFemPhotos.add(R.drawable.truco_avatar_05);
        mFemPhotos.add(R.drawable.truco_avatar_06);

        mMalePhotos = new ArrayList<>();
        mMalePhotos.add(R.drawable.truco_avatar_01);
        mMalePhotos.add(R.drawable.truco_avatar_02);
        mMalePhotos.add(R.drawable.truco_avatar_03);
    }

    /**
     * The gender must be drawn first, because the name and photo draws read it to pick their
     * pools.
     */
    public void generateRandomResource() {
        // 0 = feminino, 1 = masculino
        mRandGender = mRandom.nextInt(2);

        generateRandomName();

        generateRandomPhoto();

        generateRandomScore();
    }

    public void generateRandomResource(long seed) {
        // The sign bit is cleared so every remainder is non-negative; an even seed selects the
        // female branch and an odd seed the male branch.
        seed &= Long.MAX_VALUE;
        mRandGender = (int) (seed % 2L);

        if (mRandGender == ProfileGenerator.FEMALE) {
            // Example with seed 13: it is odd, so the male branch runs; the name index is 13 %
            // mMaleNames.size() and the photo index is 13 % 3 = 1, which selects truco_avatar_02.
            int indexName = (int) (seed % mFemNames.size());
            mName = mFemNames.get(indexName);

            int indexPhoto = (int) (seed % mFemPhotos.size());
            mPhoto = mContext.getResources().getDrawable(mFemPhotos.get(indexPhoto));
        } else {
            int indexName = (int) (seed % mMaleNames.size());
            mName = mMaleNames.get(indexName);

            int indexPhoto = (int) (seed % mMalePhotos.size());
            mPhoto = mContext.getResources().getDrawable(mMalePhotos.get(indexPhoto));
        }

        // Example with seed 13: 13 % 10000 = 13, plus (13 % 10) * 100 = 300, gives 313, which is
        // kept. With seed 9999: 9999 + 900 = 10899, then divided by 5 gives 2179, which is at most
        // 4000 and stops the loop.
        mScores = (int) (seed % 10000);
        mScores += ((seed % 10) * 100);
        while (mScores > 4000) {
            mScores = mScores / 5;
        }
    }

    /**
     * Each draw removes the chosen name, so a later bot of the same gender cannot repeat it; once
     * a pool is empty, nextInt(0) throws IllegalArgumentException.
     */
    private void generateRandomName() {
        if (mRandGender == FEMALE) {
            int indexName = mRandom.nextInt(mFemNames.size());
            mName = mFemNames.get(indexName);

            mFemNames.remove(indexName);
        } else {
            int indexName = mRandom.nextInt(mMaleNames.size());
            mName = mMaleNames.get(indexName);

            mMaleNames.remove(indexName);
        }
    }

    /**
     * Photos are also removed after use, so at most three unseeded bots of one gender can be
     * generated per instance before nextInt(0) throws.
     */
    private void generateRandomPhoto() {
        if (mRandGender == FEMALE) {
            int indexPhoto = mRandom.nextInt(mFemPhotos.size());
            mPhoto = mContext.getResources().getDrawable(mFemPhotos.get(indexPhoto));

            mFemPhotos.remove(indexPhoto);
        } else {
            int indexPhoto = mRandom.nextInt(mMalePhotos.size());
            mPhoto = mContext.getResources().getDrawable(mMalePhotos.get(indexPhoto));

            mMalePhotos.remove(indexPhoto);
        }
    }

    /**
     * With a player score P > 0, the result lies in [20 + P/2, 20 + P/2 + P - 1]; for example, P =
     * 100 gives 70 to 169. With P <= 0 it lies in 5 to 44.
     */
    private void generateRandomScore() {
        int baseScore = MULTIPLY_SCORE_FACTOR;
        int myPlayerScore = (int) MyPlayerProfile.getInstance().getScore();

        if (myPlayerScore > 0) {
            baseScore += myPlayerScore / 2;
            mScores = mRandom.nextInt(myPlayerScore) + baseScore;

        } else {
            baseScore = 5;
            mScores = mRandom.nextInt(40) + baseScore;
        }
    }

    /**
     * Copies the current configuration with the locale replaced and builds a separate Resources on
     * the same assets and metrics, leaving the context's own resources untouched.
     */
    public Resources getResources(Locale locale) {
        final Resources standardResources = mContext.getResources();
        final AssetManager assets = standardResources.getAssets();
        final DisplayMetrics metrics = standardResources.getDisplayMetrics();
        final Configuration config = new Configuration(standardResources.getConfiguration());
        config.locale = locale;
        return new Resources(assets, metrics, config);
    }

    public Drawable getPhoto() {
        return mPhoto;
    }

    public int getScores() {
        return mScores;
    }

    public String getName() {
        return mName;
    }


}
