package SANTA;

import java.io.DataInputStream;
import java.io.IOException;

import unnamed.TokenReader;

public final class LevelData {
   public int spriteCount = 0; // default value
   public int[] tileX, tileY, tileW, tileH, pathX, pathY, offsetX, offsetY;
   public int[] spriteIndex;
   public int[] eventTimes, eventValues;
   public int pathCount = 0; // default value
   public int rowHeight = 20; // default value
   public int levelWidth, levelHeight, eventCount, version;


   /**
    * Token order: version, width, height, sprite count, then seven values per sprite. Next come
    * the path count with x/y pairs, then the event count with time/value pairs. For example, a
    * sprite count of 2 needs 14 tokens before the path count.
    */
   public final void load(String filename) {
      int cursor;
      String buffer;
      byte[] bytes = new byte[255];
      try {
         DataInputStream i = new DataInputStream(getClass().getResourceAsStream(filename));

         buffer = TokenReader.readToken(i, bytes);
         version = Integer.parseInt(buffer);

         buffer = TokenReader.readToken(i, bytes);
         levelWidth = Integer.parseInt(buffer);

         buffer = TokenReader.readToken(i, bytes);
         levelHeight = Integer.parseInt(buffer);

         buffer = TokenReader.readToken(i, bytes);
         spriteCount = Integer.parseInt(buffer);

         // Arrays are sized from the file; a negative count throws NegativeArraySizeException,
         // which is not caught here.
         tileX = new int[spriteCount];
         tileY = new int[spriteCount];
         tileW = new int[spriteCount];
         tileH = new int[spriteCount];
         offsetX = new int[spriteCount];
         offsetY = new int[spriteCount];
         spriteIndex = new int[spriteCount];

         for (cursor = 0; cursor != spriteCount; ++cursor) {
            buffer = TokenReader.readToken(i, bytes);
            // A non-numeric token throws NumberFormatException, which is not caught here.
            tileX[cursor] = Integer.parseInt(buffer);
            buffer = TokenReader.readToken(i, bytes);
            tileY[cursor] = Integer.parseInt(buffer);
            buffer = TokenReader.readToken(i, bytes);
            tileW[cursor] = Integer.parseInt(buffer);
            buffer = TokenReader.readToken(i, bytes);
            tileH[cursor] = Integer.parseInt(buffer);
            buffer = TokenReader.readToken(i, bytes);
            offsetX[cursor] = Integer.parseInt(buffer);
            buffer = TokenReader.readToken(i, bytes);
            offsetY[cursor] = Integer.parseInt(buffer);
            buffer = TokenReader.readToken(i, bytes);
            spriteIndex[cursor] = Integer.parseInt(buffer);
         }

         buffer = TokenReader.readToken(i, bytes);
         pathCount = Integer.parseInt(buffer);

         pathX = new int[pathCount];
         pathY = new int[pathCount];

         for (cursor = 0; cursor != pathCount; ++cursor) {
            buffer = TokenReader.readToken(i, bytes);
            pathX[cursor] = Integer.parseInt(buffer);
            buffer = TokenReader.readToken(i, bytes);
            pathY[cursor] = Integer.parseInt(buffer);
         }

         buffer = TokenReader.readToken(i, bytes);
         eventCount = Integer.parseInt(buffer);

         eventTimes = new int[eventCount];
         eventValues = new int[eventCount];

         for (cursor = 0; cursor != eventCount; ++cursor) {
            buffer = TokenReader.readToken(i, bytes);
            eventTimes[cursor] = Integer.parseInt(buffer);
            buffer = TokenReader.readToken(i, bytes);
            eventValues[cursor] = Integer.parseInt(buffer);
         }

         // On IOException, fields read so far keep their new values and the rest keep their old
         // ones.
         i.close();
      } catch (IOException e) {}
   }
}
