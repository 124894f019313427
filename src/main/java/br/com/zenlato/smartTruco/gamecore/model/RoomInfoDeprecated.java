/*
 * An older room description that stores capacity and match count as plain ints instead of enums,
 * with no description or mão de ferro mode. Name, truco type and deck type are fixed and checked
 * for null. The counts start at 0, hasPassword starts false and the password starts empty.
 */
package br.com.zenlato.smarttruco.gamecore.model;

import br.com.zenlato.smarttruco.gamecore.enums.DeckType;
import br.com.zenlato.smarttruco.gamecore.enums.TrucoType;

import kotlin.jvm.internal.Intrinsics;

public final class RoomInfoDeprecated {

    private int currentNumberOfPlayers;

    private final DeckType deckType;

    private boolean hasPassword;

    private final String name;

    /**
     * Any int is stored, for example 7. NumberOfMatches.parseInt and NumberOfPlayers.parseInt
     * would map such a value to NONE.
     */
    private int numberOfMatches;

    private int numberOfPlayers;

    private String password;

    private final TrucoType trucoType;

    public RoomInfoDeprecated(String name, TrucoType trucoType, DeckType deckType) {
        Intrinsics.checkNotNullParameter(name, "name");
        Intrinsics.checkNotNullParameter(trucoType, "trucoType");
        Intrinsics.checkNotNullParameter(deckType, "deckType");

        this.name = name;
        this.trucoType = trucoType;
        this.deckType = deckType;
        // Starts empty, not null, so getPassword returns a non-null value before any call to
        // setPassword.
        password = "";
    }

    public final int getCurrentNumberOfPlayers() {
        return currentNumberOfPlayers;
    }

    public final DeckType getDeckType() {
        return deckType;
    }

    public final boolean getHasPassword() {
        return hasPassword;
    }

    public final String getName() {
        return name;
    }

    public final int getNumberOfMatches() {
        return numberOfMatches;
    }

    public final int getNumberOfPlayers() {
        return numberOfPlayers;
    }

    public final String getPassword() {
        return password;
    }

    public final TrucoType getTrucoType() {
        return trucoType;
    }

    public final void setCurrentNumberOfPlayers(int currentNumberOfPlayers) {
        this.currentNumberOfPlayers = currentNumberOfPlayers;
    }

    public final void setHasPassword(boolean hasPassword) {
        this.hasPassword = hasPassword;
    }

    public final void setNumberOfMatches(int numberOfMatches) {
        this.numberOfMatches = numberOfMatches;
    }

    public final void setNumberOfPlayers(int numberOfPlayers) {
        this.numberOfPlayers = numberOfPlayers;
    }

    public final void setPassword(String password) {
        Intrinsics.checkNotNullParameter(password, "<set-?>");
        this.password = password;
    }

}
