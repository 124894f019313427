package br.com.zenlato.smartTruco.core.online.messages;

import org.jivesoftware.smack.packet.PacketExtension;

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

   @Override
   public String toXML()
   {
      // Type and command are appended without XML escaping, so a value containing '<', '&' or '"'
      // produces malformed XML.
      StringBuilder buf = new StringBuilder();
      buf.append("<").append("game");
      buf.append(" xmlns=").append("\"").append(XMLNS).append("\"");
      buf.append(" type=").append("\"").append(gameMessage.getType()).append("\"");
      buf.append(">");
      buf.append("<command>");
      buf.append(gameMessage.getCommand());
      buf.append("</command>");
      buf.append("<typemessage>");
      // Written as a decimal int, which PacketProvider reads back with Integer.valueOf.
      buf.append(gameMessage.getTypeOfMessage());
      buf.append("</typemessage>");
      buf.append("</game>");
      return buf.toString();
   }
}
