/*
 * Mutable holder for one game message: a type string, a command string and an integer message
 * code; MessagePacket serialises these three values and PacketProvider fills them while parsing.
 */
package br.com.zenlato.smartTruco.core.online.messages;

/***************************************************************************************************************
 * - Representa um tipo de mensagem utilizada na comunicacao via xmpp
 * - tipo de mensagem (xmlns)
 * - comando que desejo executar
 ***************************************************************************************************************/
public class GameMessage {

   /**
    * Stays 0 unless setTypeOfMessage is called; PacketProvider also leaves it at 0 when the
    * typemessage text is not an integer.
    */
   private int mTypeOfMessage;
   private String mType;
   private String mCommand;


   /**
    * Leaves the command null, which MessagePacket.toXML then writes as the text "null".
    */
   public GameMessage(String mType)
   {
      this.mType = mType;
   }

   public GameMessage(String mType, String mCommand)
   {
      this.mType = mType;
      this.mCommand = mCommand;
   }

   public String getCommand()
   {
      return this.mCommand;
   }

   public void setCommand(String mCommand)
   {
      this.mCommand = mCommand;
   }

   public String getType()
   {
      return this.mType;
   }

   public void setType(String mType)
   {
      this.mType = mType;
   }
   
   public int getTypeOfMessage(){
	   return this.mTypeOfMessage;
   }
   
   public void setTypeOfMessage(int typeMessage){
	   this.mTypeOfMessage = typeMessage;
   }


}
