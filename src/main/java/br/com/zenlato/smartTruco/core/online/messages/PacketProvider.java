/*
 * Smack extension provider that turns an incoming game element back into a GameMessage wrapped in
 * a MessagePacket. It reads the type attribute from the opening tag, then pulls events until the
 * game end tag, copying the text of the command and typemessage children and skipping any other
 * child. A failure while reading either child is printed and leaves that field at its default, so
 * a partly filled message is still returned.
 */
package br.com.zenlato.smartTruco.core.online.messages;

import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.provider.PacketExtensionProvider;
import org.xmlpull.v1.XmlPullParser;

/***************************************************************************************************************
 * - Receive messages from the internet
 * - Parse the value of important informations and return a game message
 *
 ***************************************************************************************************************/
public class PacketProvider implements PacketExtensionProvider{

   
   @Override
   public PacketExtension parseExtension(XmlPullParser parser) throws Exception
   {
      GameMessage gameMessage = null;

      String item;

      // Smack hands over the parser on the extension's start tag; if that tag is not game,
      // gameMessage stays null and the returned MessagePacket wraps null.
      if ("game".equals(parser.getName()))
      {
         String type = parser.getAttributeValue(null, "type");
         gameMessage = new GameMessage(type);
      }

      boolean done = false;
      while (!done)
      {
         int eventType = parser.next();
         // Read after next(), so for text events the name is null and matches no branch.
         item = parser.getName();
         switch (eventType)
         {

         case XmlPullParser.START_TAG:
        	 
				if ("command".equals(item) && gameMessage != null)
				{	
					try
					{
						// Steps from the start tag onto its text event before reading the text.
						parser.next();
						gameMessage.setCommand(parser.getText());
					}
					catch (Exception ex)
					{
						ex.printStackTrace();
					}
				}
				if("typemessage".equals(item) && gameMessage != null){					 
					try
					{
						parser.next();
						// A non-numeric value makes Integer.valueOf throw NumberFormatException,
						// which is caught, leaving the code at 0.
						gameMessage.setTypeOfMessage(Integer.valueOf(parser.getText()));
					}
					catch (Exception ex)
					{
						ex.printStackTrace();
					}
				}
				break;

         case XmlPullParser.END_TAG:
            // Only the game end tag stops the loop; the end tags of command and typemessage fall
            // through.
            if ("game".equals(item))
            {
               done = true;
            }
            break;
         }
      }

      if (gameMessage != null)
      {
         System.out.println("Tipo mensagem: " + gameMessage.getType() + " Command: " + gameMessage.getCommand());
      }
      
      return new MessagePacket(gameMessage);
   }

}
