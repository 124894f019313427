/*
 * Sorts a copy by score, highest first, and writes each profile's rank in place; the order of the
 * caller's list is untouched.
 */
package br.com.zenlato.smarttruco.gamecore.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Ranks the players of a match by score: the highest score is ranked 1, and equal scores share a
 * rank.
 */
public final class ProfileRanking {

    private ProfileRanking() {
    }

    public static void update(List<Profile> profiles) {
        List<Profile> sorted = new ArrayList<>(profiles);
        sorted.sort((a, b) -> Long.compare(b.getScore(), a.getScore()));
        for (int i = 0; i < sorted.size(); i++) {
            Profile profile = sorted.get(i);
            // A tie copies the rank just set on the previous profile: scores 50, 50 and 30 give
            // ranks 1, 1 and 3.
            boolean tied = i > 0 && sorted.get(i - 1).getScore() == profile.getScore();
            profile.setRanking(tied ? sorted.get(i - 1).getRanking() : i + 1);
        }
    }
}
