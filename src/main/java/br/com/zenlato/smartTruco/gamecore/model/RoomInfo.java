/*
 * Describes a game room. Name, description, truco type and deck type are fixed at construction,
 * while mão de ferro mode, capacity, match count, seated count and password settings can be
 * changed later. Every shorter constructor delegates to the full one, filling the arguments it
 * omits with AS_ESCURAS, NumberOfPlayers.NONE, NumberOfMatches.NONE, 0, false and an empty
 * password. Null reference arguments are rejected in the full constructor and in every setter
 * taking a reference.
 */
package br.com.zenlato.smarttruco.gamecore.model;

import br.com.zenlato.smarttruco.gamecore.enums.DeckType;
import br.com.zenlato.smarttruco.gamecore.enums.MaoDeFerroType;
import br.com.zenlato.smarttruco.gamecore.enums.NumberOfMatches;
import br.com.zenlato.smarttruco.gamecore.enums.NumberOfPlayers;
import br.com.zenlato.smarttruco.gamecore.enums.TrucoType;

import kotlin.jvm.internal.Intrinsics;

public final class RoomInfo {

    private final String name;

    private final String description;

    private final TrucoType trucoType;

    private final DeckType deckType;

    /**
     * These can be replaced through setters. The four fields above cannot.
     */
    private MaoDeFerroType maoDeFerroType;

    private NumberOfPlayers numberOfPlayers;

    private NumberOfMatches numberOfMatches;

    /**
     * Not checked against numberOfPlayers.intValue(). Any int is accepted, whether through the
     * constructor or setCurrentNumberOfPlayers.
     */
    private int currentNumberOfPlayers;

    /**
     * The flag and the text are kept apart: setPassword leaves hasPassword as it is. A room built
     * with hasPassword true by a shorter constructor still gets an empty password.
     */
    private boolean hasPassword;

    private String password;

    public RoomInfo(String name,
             String description,
             TrucoType trucoType,
             DeckType deckType,
             MaoDeFerroType maoDeFerroType,
             NumberOfPlayers numberOfPlayers,
             NumberOfMatches numberOfMatches,
             int currentNumberOfPlayers,
             boolean hasPassword,
             String password) {
        // Each reference argument is checked before any field is assigned, so a null fails with no
        // field set. The int and boolean need no check.
        Intrinsics.checkNotNullParameter(name, "name");
        Intrinsics.checkNotNullParameter(description, "description");
        Intrinsics.checkNotNullParameter(trucoType, "trucoType");
        Intrinsics.checkNotNullParameter(deckType, "deckType");
        Intrinsics.checkNotNullParameter(maoDeFerroType, "maoDeFerroType");
        Intrinsics.checkNotNullParameter(numberOfPlayers, "numberOfPlayers");
        Intrinsics.checkNotNullParameter(numberOfMatches, "numberOfMatches");
        Intrinsics.checkNotNullParameter(password, "password");

        this.name = name;
        this.description = description;
        this.trucoType = trucoType;
        this.deckType = deckType;
        this.maoDeFerroType = maoDeFerroType;
        this.numberOfPlayers = numberOfPlayers;
        this.numberOfMatches = numberOfMatches;
        this.currentNumberOfPlayers = currentNumberOfPlayers;
        this.hasPassword = hasPassword;
        this.password = password;
    }

    /**
     * With no optional arguments, the room is AS_ESCURAS, has no capacity or match count, has
     * nobody seated and has no password.
     */
    public RoomInfo(String name, String description, TrucoType trucoType, DeckType deckType) {
        this(name, description, trucoType, deckType, MaoDeFerroType.AS_ESCURAS, NumberOfPlayers.NONE,
                NumberOfMatches.NONE, 0, false, "");
    }

    /**
     * Takes the given mode and keeps the other defaults.
     */
    public RoomInfo(String name, String description, TrucoType trucoType, DeckType deckType,
             MaoDeFerroType maoDeFerroType) {
        this(name, description, trucoType, deckType, maoDeFerroType, NumberOfPlayers.NONE,
                NumberOfMatches.NONE, 0, false, "");
    }

    /**
     * Takes the given capacity, and matches stay NONE.
     */
    public RoomInfo(String name, String description, TrucoType trucoType, DeckType deckType,
             MaoDeFerroType maoDeFerroType, NumberOfPlayers numberOfPlayers) {
        this(name, description, trucoType, deckType, maoDeFerroType, numberOfPlayers,
                NumberOfMatches.NONE, 0, false, "");
    }

    /**
     * Takes the given match count, with nobody seated and no password.
     */
    public RoomInfo(String name, String description, TrucoType trucoType, DeckType deckType,
             MaoDeFerroType maoDeFerroType, NumberOfPlayers numberOfPlayers, NumberOfMatches numberOfMatches) {
        this(name, description, trucoType, deckType, maoDeFerroType, numberOfPlayers,
                numberOfMatches, 0, false, "");
    }

    /**
     * Takes the given seated count, with no password.
     */
    public RoomInfo(String name, String description, TrucoType trucoType, DeckType deckType,
             MaoDeFerroType maoDeFerroType, NumberOfPlayers numberOfPlayers, NumberOfMatches numberOfMatches,
             int currentNumberOfPlayers) {
        this(name, description, trucoType, deckType, maoDeFerroType, numberOfPlayers,
                numberOfMatches, currentNumberOfPlayers, false, "");
    }

    /**
     * Sets only the flag, leaving the password text empty.
     */
    public RoomInfo(String name, String description, TrucoType trucoType, DeckType deckType,
             MaoDeFerroType maoDeFerroType, NumberOfPlayers numberOfPlayers, NumberOfMatches numberOfMatches,
             int currentNumberOfPlayers, boolean hasPassword) {
        this(name, description, trucoType, deckType, maoDeFerroType, numberOfPlayers,
                numberOfMatches, currentNumberOfPlayers, hasPassword, "");
    }

    public final int getCurrentNumberOfPlayers() {
        return currentNumberOfPlayers;
    }

    public final DeckType getDeckType() {
        return deckType;
    }

    public final String getDescription() {
        return description;
    }

    public final boolean getHasPassword() {
        return hasPassword;
    }

    public final MaoDeFerroType getMaoDeFerroType() {
        return maoDeFerroType;
    }

    public final String getName() {
        return name;
    }

    public final NumberOfMatches getNumberOfMatches() {
        return numberOfMatches;
    }

    public final NumberOfPlayers getNumberOfPlayers() {
        return numberOfPlayers;
    }

    public final String getPassword() {
        return password;
    }

    public final TrucoType getTrucoType() {
        return trucoType;
    }

    /**
     * Despite its parameter name, this sets the seated count, not the capacity.
     */
    public final void setCurrentNumberOfPlayers(int numberOfPlayers) {
        currentNumberOfPlayers = numberOfPlayers;
    }

    public final void setHasPassword(boolean hasPassword){
        this.hasPassword = hasPassword;
    }

    public final void setMaoDeFerroType(MaoDeFerroType maoDeFerroType) {
        Intrinsics.checkNotNullParameter(maoDeFerroType, "<set-?>");
        this.maoDeFerroType = maoDeFerroType;
    }

    /**
     * NONE is accepted here and a null is rejected.
     */
    public final void setNumberOfMatches(NumberOfMatches numberOfMatches) {
        Intrinsics.checkNotNullParameter(numberOfMatches, "<set-?>");
        this.numberOfMatches = numberOfMatches;
    }

    public final void setNumberOfPlayers(NumberOfPlayers numberOfPlayers) {
        Intrinsics.checkNotNullParameter(numberOfPlayers, "<set-?>");
        this.numberOfPlayers = numberOfPlayers;
    }

    public final void setPassword(String password){
        Intrinsics.checkNotNullParameter(password, "<set-?>");
        this.password = password;
    }
}
