package br.com.zenlato.smarttruco.gamecore.model;

import br.com.zenlato.smarttruco.gamecore.enums.TeamColor;

import kotlin.jvm.internal.Intrinsics;

/**
 * from: name of the sender
 * message: the message text
 */

public final class ChatMessage {
    /**
     * Neither from nor message accepts a value through the constructor or setters without first
     * passing the Intrinsics.checkNotNullParameter call.
     */
    private String from;
    private String message;
    private transient TeamColor teamId; // Team the message was sent in; not serialized.

    /**
     * teamId may be null; the two-argument constructor passes null.
     */
    public ChatMessage(String from, String message, TeamColor teamId) {
        Intrinsics.checkNotNullParameter(from, "from");
        Intrinsics.checkNotNullParameter(message, "message");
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
        Intrinsics.checkNotNullParameter(from, "<set-?>");
        this.from = from;
    }

    public final void setMessage(String message) {
        Intrinsics.checkNotNullParameter(message, "<set-?>");
        this.message = message;
    }

    public final void setTeamId(TeamColor teamColor) {
        teamId = teamColor;
    }
}
