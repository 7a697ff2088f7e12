// Stand-in for the phone's SMS service (Wireless Messaging API); desktop-side only.
package javax.wireless.messaging;

import java.io.IOException;
import java.io.InterruptedIOException;

public interface MessageConnection extends javax.microedition.io.Connection {
   String TEXT_MESSAGE = "text";

   Message newMessage(String type);

   void send(Message msg) throws IOException, InterruptedIOException;
}
