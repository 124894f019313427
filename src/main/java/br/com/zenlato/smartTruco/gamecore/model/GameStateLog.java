/*
 * A mutable record of one game: its rule settings, a deck seed, a corruption flag, and growing
 * lists of chat messages, game messages and player profiles. The add methods reject null and
 * append in call order, and the getters return those same live lists. updateProfilesScore is the
 * only method that changes profile data. It adds points to each profile and then passes the list
 * to ProfileRanking.update.
 */
package br.com.zenlato.smarttruco.gamecore.model;

import br.com.zenlato.smarttruco.gamecore.enums.DeckType;
import br.com.zenlato.smarttruco.gamecore.enums.TrucoType;

import java.util.ArrayList;
import java.util.List;

import kotlin.jvm.internal.Intrinsics;

/**
 * Record of a game's setup, chat and game messages, and player profiles.
 */

public final class GameStateLog {
    private TrucoType trucoType;
    private DeckType deckType;
    private int numberOfPlayers;
    private int numberOfMatches;

    /**
     * The flag starts false and both longs start at 0 after construction. Only their setters
     * change them.
     */
    private boolean corrupted;
    private long deckSeed;
    private long playersResponseStateLifetime;
    /**
     * Each list is created once in the constructor and never replaced. The getters hand out these
     * same instances, so anything added through a getter shows up in the log.
     */
    private final ArrayList<ChatMessage> chatMessages;
    private final ArrayList<GameMessage> gameMessages;
    private final ArrayList<Profile> profiles;

    public GameStateLog(TrucoType trucoType, DeckType deckType, int numberOfPlayers, int numberOfMatches){
        Intrinsics.checkNotNullParameter(trucoType, "trucoType");
        Intrinsics.checkNotNullParameter(deckType, "deckType");
        this.trucoType = trucoType;
        this.deckType = deckType;
        this.numberOfPlayers = numberOfPlayers;
        this.numberOfMatches = numberOfMatches;
        chatMessages = new ArrayList<>();
        gameMessages = new ArrayList<>();
        profiles = new ArrayList<>();
    }

    public final void addChatMessage(ChatMessage message){
        Intrinsics.checkNotNullParameter(message, "message");
        chatMessages.add(message);
    }

    public final void addGameMessage(GameMessage message){
        Intrinsics.checkNotNullParameter(message, "message");
        gameMessages.add(message);
    }

        /**
         * Appends without checking names, so two profiles may share a name.
         */
        public final void addProfile(Profile player){
        Intrinsics.checkNotNullParameter(player, "player");
        profiles.add(player);
    }

    public final ArrayList<ChatMessage> getChatMessages(){
        return chatMessages;
    }

    public final boolean getCorrupted(){
        return corrupted;
    }

    public final long getDeckSeed() {
        return deckSeed;
    }

    public final DeckType getDeckType() {
        return deckType;
    }

    public final ArrayList<GameMessage> getGameMessages(){
        return gameMessages;
    }

    public final int getNumberOfMatches() {
        return numberOfMatches;
    }

    public final int getNumberOfPlayers() {
        return numberOfPlayers;
    }

    public final long getPlayersResponseStateLifetime(){
        return playersResponseStateLifetime;
    }

    public final ArrayList<Profile> getProfiles() {
        return profiles;
    }

    public final TrucoType getTrucoType() {
        return trucoType;
    }

    public final void setCorrupted(boolean corrupted){
        this.corrupted = corrupted;
    }

    public final void setDeckSeed(long deckSeed) {
        this.deckSeed = deckSeed;
    }

    public final void setDeckType(DeckType deckType) {
        Intrinsics.checkNotNullParameter(deckType, "<set-?>");
        this.deckType = deckType;
    }

    public final void setNumberOfMatches(int numberOfMatches) {
        this.numberOfMatches = numberOfMatches;
    }

    public final void setNumberOfPlayers(int numberOfPlayers) {
        this.numberOfPlayers = numberOfPlayers;
    }

    public final void setPlayersResponseStateLifetime(long lifeTime){
        playersResponseStateLifetime = lifeTime;
    }

    public final void setTrucoType(TrucoType trucoType) {
        Intrinsics.checkNotNullParameter(trucoType, "<set-?>");
        this.trucoType = trucoType;
    }

    /**
     * Every profile gains winnerScore when winnerPlayers contains its name (exact equals),
     * otherwise loserScore. For example, with winners ["p1"], 3 and -1, and both scores at 10, p1
     * goes to 13 and p2 to 9. Profiles with the same name get the same change.
     */
    public final void updateProfilesScore(List<String> winnerPlayers, long winnerScore, long loserScore) {
        Intrinsics.checkNotNullParameter(winnerPlayers, "winnerPlayers");
        for(Profile profile: profiles){
            profile.setScore(profile.getScore() + (winnerPlayers.contains(profile.getName()) ? winnerScore : loserScore));
        }
        // Runs after every score is updated, so it sees the final totals.
        ProfileRanking.update(profiles);
    }
}
