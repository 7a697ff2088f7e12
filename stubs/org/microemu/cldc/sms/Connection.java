// Stand-in for the phone's SMS service: MicroEmulator opens "sms://ADDRESS" through this class.
// Each sent text becomes one line "ADDRESS TEXT" in the outbox file (system property sms.outbox,
// default sms-outbox.txt in the working directory) and on System.out.
package org.microemu.cldc.sms;

import java.io.FileWriter;
import java.io.IOException;

import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

import org.microemu.cldc.ClosedConnection;

public class Connection implements ClosedConnection, MessageConnection {
   private String address = "";

   public javax.microedition.io.Connection open(String name) throws IOException {
      Connection c = new Connection();
      c.address = name.startsWith("sms://") ? name.substring(6) : name;
      return c;
   }

   public Message newMessage(String type) {
      return new Text();
   }

   public void send(Message msg) throws IOException {
      String line = address + " " + ((Text)msg).text;
      System.out.println(line);
      FileWriter out = new FileWriter(System.getProperty("sms.outbox", "sms-outbox.txt"), true);
      try {
         out.write(line + "\n");
      } finally {
         out.close();
      }
   }

   public void close() {
   }

   static final class Text implements TextMessage {
      String text = "";

      public void setPayloadText(String text) {
         this.text = text;
      }
   }
}
