/*
 * Carries everything a game needs at start as one Serializable object. That is the match and
 * player counts, a starting-player number, an origin Class reference, and four player slots, each
 * with a name, Bluetooth address, score text and photo bytes. Fields are filled piecemeal, either
 * a whole slot at once through setPlayerXData or one value at a time. They are read back through
 * plain getters. Nothing is checked, so anything never set stays null or zero.
 */
package br.com.zenlato.smartTruco.core.bluetooth.local.serializable;

import java.io.Serializable;

/**
 * Keeps all basic information needed to start a game / server or as client of a match.
 */
public class GameStartInfo implements Serializable {

    /**
     * Both ends must keep the same value; a mismatch makes reading the object fail with
     * InvalidClassException.
     */
    private static final long serialVersionUID = -344963453297163018L;

    /**
     * Serializing a Class writes only its descriptor, so the reading side must be able to load the
     * same class.
     */
    private Class originGameClass;
    private int m_numberOfMatches;
    private int m_numberOfPlayers;

    /**
     * Each slot is declared as four values filled together; the slots are declared in the order
     * four, one, three, two, but each is handled the same way.
     */
    private String m_playerFourAddress;
    private String m_playerFourName;
    private String m_playerFourScore;
    private byte [] m_playerFourPhoto;

    private String m_playerOneAddress;
    private String m_playerOneName;
    private String m_playerOneScore;
    private byte [] m_playerOnePhoto;

    /**
     * Taken as given with no range check; it stays zero if never set.
     */
    private int m_playerStart;

    private String m_playerThreeAddress;
    private String m_playerThreeName;
    private String m_playerThreeScore;
    private byte [] m_playerThreePhoto;

    private String m_playerTwoAddress;
    private String m_playerTwoName;
    private String m_playerTwoScore;
    private byte [] m_playerTwoPhoto;

    /**
     * Every field starts at its default, so callers build the object through the setters alone.
     */
    public GameStartInfo(){};

    public int getNumberOfMatches() {
        return m_numberOfMatches;
    }

    public int getNumberOfPlayers() {
        return m_numberOfPlayers;
    }

    public String getPlayerFourAddress() {
        return m_playerFourAddress;
    }

    public String getPlayerFourName() {
        return m_playerFourName;
    }

    public String getPlayerOneAddress() {
        return m_playerOneAddress;
    }

    public String getPlayerOneName() {
        return m_playerOneName;
    }

    public int getPlayerStart() {
        return m_playerStart;
    }

    public String getPlayerThreeAddress() {
        return m_playerThreeAddress;
    }

    public String getPlayerThreeName() {
        return m_playerThreeName;
    }

    public String getPlayerTwoAddress() {
        return m_playerTwoAddress;
    }

    public String getPlayerTwoName() {
        return m_playerTwoName;
    }

    public void setNumberOfMatches(int numberOfMatches) {
        this.m_numberOfMatches = numberOfMatches;
    }

    public void setNumberOfPlayers(int numberOfPlayers) {
        this.m_numberOfPlayers = numberOfPlayers;
    }

    /**
     * Assigns all four values of the slot; the photo array is stored by reference, so later edits
     * to the caller's array show up here.
     */
    public void setPlayerFourData(String playerFourName, String playerFourAddress, String playerFourScore, byte[] playerFourPhoto) {
        this.m_playerFourName = playerFourName;
        this.m_playerFourAddress = playerFourAddress;
        this.m_playerFourScore = playerFourScore;
        this.m_playerFourPhoto = playerFourPhoto;
    }

    public void setPlayerOneData(String playerOneName, String playerOneAddress, String playerOneScore, byte[] playerOnePhoto) {
        this.m_playerOneName = playerOneName;
        this.m_playerOneAddress = playerOneAddress;
        this.m_playerOneScore = playerOneScore;
        this.m_playerOnePhoto = playerOnePhoto;
    }

    /**
     * This overload changes only slot one's name and leaves its address, score and photo
     * untouched.
     */
    public void setPlayerOneData(String playerOneName) {
        this.m_playerOneName = playerOneName;
    }

    public void setPlayerStart(int playerStart) {
        this.m_playerStart = playerStart;
    }

    public void setPlayerThreeData(String playerThreeName, String playerThreeAddress, String playerThreeScore, byte[] playerThreePhoto) {
        this.m_playerThreeName = playerThreeName;
        this.m_playerThreeAddress = playerThreeAddress;
        this.m_playerThreeScore = playerThreeScore;
        this.m_playerThreePhoto = playerThreePhoto;
    }

    public void setPlayerTwoData(String playerTwoName, String playerTwoAddress, String playerTwoScore, byte[] playerTwoPhoto) {
        this.m_playerTwoName = playerTwoName;
        this.m_playerTwoAddress = playerTwoAddress;
        this.m_playerTwoScore = playerTwoScore;
        this.m_playerTwoPhoto = playerTwoPhoto;
    }

    public String getPlayerOneScore() {
        return m_playerOneScore;
    }

    /**
     * Returns the stored array itself, so a caller that edits it changes this object's photo.
     */
    public byte[] getPlayerOnePhoto() {
        return m_playerOnePhoto;
    }

    public String getPlayerTwoScore() {
        return m_playerTwoScore;
    }

    public byte[] getPlayerTwoPhoto() {
        return m_playerTwoPhoto;
    }

    public String getPlayerThreeScore() {
        return m_playerThreeScore;
    }

    public byte[] getPlayerThreePhoto() {
        return m_playerThreePhoto;
    }

    public String getPlayerFourScore() {
        return m_playerFourScore;
    }

    public byte[] getPlayerFourPhoto() {
        return m_playerFourPhoto;
    }

    /**
     * The single-value setters change one part of a slot without touching the rest, unlike the
     * setPlayerXData methods, which overwrite all four.
     */
    public void setPlayerOneScore(String playerOneScore) {
        this.m_playerOneScore = playerOneScore;
    }

    public void setPlayerOnePhoto(byte[] playerOnePhoto) {
        this.m_playerOnePhoto = playerOnePhoto;
    }

    public void setPlayerTwoScore(String playerTwoScore) {
        this.m_playerTwoScore = playerTwoScore;
    }

    public void setPlayerTwoPhoto(byte[] playerTwoPhoto) {
        this.m_playerTwoPhoto = playerTwoPhoto;
    }

    public void setPlayerThreeScore(String playerThreeScore) {
        this.m_playerThreeScore = playerThreeScore;
    }

    public void setPlayerThreePhoto(byte[] playerThreePhoto) {
        this.m_playerThreePhoto = playerThreePhoto;
    }

    public void setPlayerFourScore(String playerFourScore) {
        this.m_playerFourScore = playerFourScore;
    }

    public void setPlayerFourPhoto(byte[] playerFourPhoto) {
        this.m_playerFourPhoto = playerFourPhoto;
    }

    public Class getOriginGameClass() {
        return originGameClass;
    }

    /**
     * Stored as given; a null or any other class is accepted.
     */
    public void setOriginGameClass(Class originGameClass) {
        this.originGameClass = originGameClass;
    }
}
