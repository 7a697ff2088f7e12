package SANTA;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

import javax.microedition.io.Connector;

public final class SmsSender implements Runnable, CommandListener {
   private MessageConnection messageConnection = null;
   private TextMessage textMessage = null;

   String address = "";
   String text = "";

   public void run() {
      try {
         String addr = "sms://" + address;
         messageConnection = (MessageConnection)Connector.open
               (addr);
         textMessage = (TextMessage)messageConnection
               .newMessage(MessageConnection.TEXT_MESSAGE);
         textMessage.setPayloadText(text);
         messageConnection.send(textMessage);
      } catch (Exception e) {
      } finally {
         try {
            // If open failed, messageConnection is still null; the exception from close is caught
            // here.
            messageConnection.close();
         } catch (Exception e) { /* swallow */ }
      }
   }

   public void commandAction(Command command,
                              Displayable displayable) {
   }
}
