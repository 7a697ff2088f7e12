package unnamed;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;

public final class TokenReader {
   private TokenReader() {
   }

   /**
    * Reads the next whitespace-separated token into buffer and returns it. At the end of the
    * stream, with no token left, it throws EOFException.
    */
   public static String readToken(DataInputStream in, byte[] buffer) throws IOException {
      int length = 0;
      int b = in.read();
      while (b != -1 && b <= ' ') {
         b = in.read();
      }
      if (b == -1) {
         throw new EOFException();
      }
      while (b != -1 && b > ' ') {
         buffer[length++] = (byte) b;
         b = in.read();
      }
      return new String(buffer, 0, length);
   }
}
