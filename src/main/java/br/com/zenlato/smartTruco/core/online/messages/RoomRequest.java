/*
 * IQ packet carrying a room request as attributes of one self-closing query element in the
 * roomrequest namespace, together with the device's SDK level, model and a fixed app version
 * number.
 */
package br.com.zenlato.smartTruco.core.online.messages;

import android.os.Build;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.util.StringUtils;

/***************************************************************************************************************
 * - Represents IQ room request open or join for one type of room
 ***************************************************************************************************************/
public class RoomRequest extends IQ {
	
	private int type;
	private String roomName;
	private String password;
    private int numberofPlayers;
    private int numberofMatches;
    public static final String XLMNS = "urn:xmpp:game:iq:roomrequest";
    
	/**
	 * The argument order is type, players, matches, name, password; players and matches are both
	 * ints, so swapping them compiles but sends the wrong values.
	 */
	public RoomRequest(int type, int numberofPlayers, int numberofMatches, String roomName, String password){
		this.type = type;
        this.numberofMatches = numberofMatches;
        this.numberofPlayers = numberofPlayers;
        this.roomName = roomName;
        this.password = password;
	}
	
	/**
	 * With type 1, 4 players, 3 matches, room "Sala" and password "abc" the output begins <query
	 * xmlns="urn:xmpp:game:iq:roomrequest" type="1" numberofPlayers="4" numberofMatches="3"
	 * roomName="Sala" password="abc", then adds the osVersion, appVersion and model attributes and
	 * closes with />.
	 */
	@Override
	public String getChildElementXML() {
		
		StringBuilder sb = new StringBuilder();
		sb.append("<query ");
        sb.append("xmlns=\"").append(XLMNS).append("\"");
        sb.append(" type=\"").append(this.type).append("\"");
        sb.append(" numberofPlayers=\"").append(this.numberofPlayers).append("\"");
        sb.append(" numberofMatches=\"").append(this.numberofMatches).append("\"");
        // User-typed values are escaped so they cannot break out of the attribute
        sb.append(" roomName=\"").append(StringUtils.escapeForXML(this.roomName)).append("\"");
        sb.append(" password=\"").append(StringUtils.escapeForXML(this.password)).append("\"");
        // Device details come from android.os.Build when the XML is built, not when the request is
        // constructed.
        sb.append(" osVersion=").append("\"").append(Build.VERSION.SDK_INT).append("\"");
        sb.append(" appVersion=").append("\"").append(54).append("\"");
        sb.append(" model=").append("\"").append(Build.MODEL).append("\"");

		sb.append(" />");
		return sb.toString();

	}

}
