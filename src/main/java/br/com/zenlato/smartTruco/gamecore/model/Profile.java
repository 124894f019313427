/*
 * A player's profile. Only the name is required, and it cannot be changed after construction.
 * Email, id and photo URL stay null until set, and ranking and score start at 0.
 */
package br.com.zenlato.smarttruco.gamecore.model;

import kotlin.jvm.internal.Intrinsics;

public final class Profile {
    private String email;
    private String id;
    private final String name;
    private String photoUrl;
    private long ranking;
    private long score;

    public Profile(String name){
        Intrinsics.checkNotNullParameter(name, "name");
        this.name = name;
    }

    public final String getEmail() {
        return email;
    }

    public final String getId() {
        return id;
    }

    public final String getName() {
        return name;
    }

    public final String getPhotoUrl() {
        return photoUrl;
    }

    public final long getRanking() {
        return ranking;
    }

    public final long getScore() {
        return score;
    }

    public final void setEmail(String email) {
        this.email = email;
    }

    public final void setId(String id) {
        this.id = id;
    }

    public final void setPhotoUrl(String photoUrl) {
        this.photoUrl = photoUrl;
    }

    public final void setRanking(long ranking) {
        this.ranking = ranking;
    }

    /**
     * Overwrites the score. GameStateLog.updateProfilesScore builds the new total by reading the
     * score first.
     */
    public final void setScore(long score) {
        this.score = score;
    }
}
