package br.com.zenlato.smarttruco.gamecore.model;

import br.com.zenlato.smarttruco.gamecore.enums.TeamColor;

import o.a0.c.k_2;

/**
 * from: name of the sender
 * message: the message text
 */

public final class ChatMessage {
    /**
     * Neither from nor message accepts a value through the constructor or setters without first
     * passing the k_2.f call.
     */
    private String from;
    private String message;
    private transient TeamColor teamId; // Team the message was sent in; not serialized.

    /**
     * teamId may be null; the two-argument constructor passes null.
     */
    public ChatMessage(String from, String message, TeamColor teamId) {
        k_2.f(from, "from");
        k_2.f(message, "message");
        this.from = from;
        this.message = message;
        this.teamId = teamId;
    }

    public ChatMessage(String from, String message) {
        this(from, message, null);
    }

    public final String getFrom() {
        return from;
    }

    public final String getMessage() {
        return message;
    }

    public final TeamColor getTeamId() {
        return teamId;
    }

    public final void setFrom(String from) {
        k_2.f(from, "<set-?>");
        this.from = from;
    }

    public final void setMessage(String message) {
        k_2.f(message, "<set-?>");
        this.message = message;
    }

    public final void setTeamId(TeamColor teamColor) {
        teamId = teamColor;
    }
}
