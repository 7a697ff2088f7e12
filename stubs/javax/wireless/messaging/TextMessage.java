// Stand-in for the phone's SMS service (Wireless Messaging API); desktop-side only.
package javax.wireless.messaging;

public interface TextMessage extends Message {
   void setPayloadText(String text);
}
