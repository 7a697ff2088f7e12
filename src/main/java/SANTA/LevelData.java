/*
 * Parses a level description from a classpath resource, read as a sequence of integer tokens, into
 * public fields that other code reads directly. load reads the shot limit and start point, then
 * fills the tile arrays, then the gift and snowman coordinate arrays. Each array is sized by a
 * count token read just before its data.
 */
package SANTA;

import java.io.DataInputStream;
import java.io.IOException;

import unnamed.TokenReader;

public final class LevelData {
   /**
    * Holds the tile count read by load. It stays 0 until a load gets past that token.
    */
   public int spriteCount = 0; // default value
   /**
    * These are parallel arrays indexed by tile, 0 to spriteCount - 1, except giftX and giftY,
    * which are indexed by gift.
    */
   public int[] tileX, tileY, pieceCount, tileType, giftX, giftY, offsetX, offsetY;
   public int[] spriteIndex;
   public int[] snowmanX, snowmanY;
   public int giftCount = 0; // default value
   /**
    * load never sets this, so it keeps 20 unless it is changed from outside.
    */
   public int giftSize = 20; // default value
   public int startX, startY, snowmanCount, shotLimit;


   /**
    * Token order: shot limit, start x, start y, tile count, then seven values per tile. Next come
    * the gift count with x/y pairs, then the snowman count with x/y pairs. For example, a tile
    * count of 2 needs 14 tokens before the gift count.
    */
   public final void load(String filename) {
      int cursor;
      String buffer;
      // A single 255-byte scratch buffer shared by every readToken call.
      byte[] bytes = new byte[255];
      try {
         // An IOException from any read is caught below and leaves the fields filled up to the
         // failing token. A token that is not an integer makes parseInt throw
         // NumberFormatException, which is not caught here.
         DataInputStream i = new DataInputStream(getClass().getResourceAsStream(filename));

         buffer = TokenReader.readToken(i, bytes);
         shotLimit = Integer.parseInt(buffer);

         buffer = TokenReader.readToken(i, bytes);
         startX = Integer.parseInt(buffer);

         buffer = TokenReader.readToken(i, bytes);
         startY = Integer.parseInt(buffer);

         buffer = TokenReader.readToken(i, bytes);
         spriteCount = Integer.parseInt(buffer);

         // Each load allocates fresh arrays, so the data replaces any earlier load. A negative
         // count fails right here with NegativeArraySizeException.
         tileX = new int[spriteCount];
         tileY = new int[spriteCount];
         pieceCount = new int[spriteCount];
         tileType = new int[spriteCount];
         offsetX = new int[spriteCount];
         offsetY = new int[spriteCount];
         spriteIndex = new int[spriteCount];

         // Because the loop stops at cursor != count, a zero count reads no tokens and leaves
         // empty arrays.
         for (cursor = 0; cursor != spriteCount; ++cursor) {
            buffer = TokenReader.readToken(i, bytes);
            tileX[cursor] = Integer.parseInt(buffer);
            buffer = TokenReader.readToken(i, bytes);
            tileY[cursor] = Integer.parseInt(buffer);
            buffer = TokenReader.readToken(i, bytes);
            pieceCount[cursor] = Integer.parseInt(buffer);
            buffer = TokenReader.readToken(i, bytes);
            tileType[cursor] = Integer.parseInt(buffer);
            buffer = TokenReader.readToken(i, bytes);
            offsetX[cursor] = Integer.parseInt(buffer);
            buffer = TokenReader.readToken(i, bytes);
            offsetY[cursor] = Integer.parseInt(buffer);
            buffer = TokenReader.readToken(i, bytes);
            spriteIndex[cursor] = Integer.parseInt(buffer);
         }

         buffer = TokenReader.readToken(i, bytes);
         giftCount = Integer.parseInt(buffer);

         giftX = new int[giftCount];
         giftY = new int[giftCount];

         for (cursor = 0; cursor != giftCount; ++cursor) {
            buffer = TokenReader.readToken(i, bytes);
            giftX[cursor] = Integer.parseInt(buffer);
            buffer = TokenReader.readToken(i, bytes);
            giftY[cursor] = Integer.parseInt(buffer);
         }

         buffer = TokenReader.readToken(i, bytes);
         snowmanCount = Integer.parseInt(buffer);

         snowmanX = new int[snowmanCount];
         snowmanY = new int[snowmanCount];

         for (cursor = 0; cursor != snowmanCount; ++cursor) {
            buffer = TokenReader.readToken(i, bytes);
            snowmanX[cursor] = Integer.parseInt(buffer);
            buffer = TokenReader.readToken(i, bytes);
            snowmanY[cursor] = Integer.parseInt(buffer);
         }

         i.close();
      } catch (IOException e) {}
   }
}
