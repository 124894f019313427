/*
 * Smack packet extension that wraps a GameMessage and writes it as a game element in the
 * urn:xmpp:game namespace; PacketProvider reads the same element back into a GameMessage.
 */
package br.com.zenlato.smartTruco.core.online.messages;

import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.util.StringUtils;

public class MessagePacket implements PacketExtension{

   private GameMessage gameMessage;

   private static final String XMLNS = "urn:xmpp:game";

   public MessagePacket(GameMessage gameMessage)
   {
      this.gameMessage = gameMessage;
   }


   @Override
   public String getElementName()
   {
      // Must stay equal to the tag written in toXML and to the tag PacketProvider checks for.
      return "game";
   }

   public GameMessage getGame()
   {
      return gameMessage;
   }

   @Override
   public String getNamespace()
   {
      return XMLNS;
   }

   /**
    * For type T, command C and code 10 the output is <game xmlns="urn:xmpp:game"
    * type="T"><command>C</command><typemessage>10</typemessage></game>. String.valueOf turns a
    * null type or command into the text "null".
    */
   @Override
   public String toXML()
   {
      // Type and command are XML-escaped before being appended, so '<', '&' or '"' stay text.
      StringBuilder buf = new StringBuilder();
      buf.append("<").append("game");
      buf.append(" xmlns=").append("\"").append(XMLNS).append("\"");
      buf.append(" type=").append("\"").append(StringUtils.escapeForXML(String.valueOf(gameMessage.getType()))).append("\"");
      buf.append(">");
      buf.append("<command>");
      buf.append(StringUtils.escapeForXML(String.valueOf(gameMessage.getCommand())));
      buf.append("</command>");
      buf.append("<typemessage>");
      // The code is an int, so it is appended without escaping.
      buf.append(gameMessage.getTypeOfMessage());
      buf.append("</typemessage>");
      buf.append("</game>");
      return buf.toString();
   }
}
