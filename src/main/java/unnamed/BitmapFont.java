package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;

/**
 * A font read from a .bmf file: a byte line height, a short glyph count, then per glyph a char,
 * a byte width and height rows of (width + 7) / 8 bytes, leftmost pixel in the top bit, 1 = ink.
 * The style of a text is A, R, G, B of its colour and a fifth byte.
 */
public class BitmapFont {
   private int height;
   private final Hashtable glyphs = new Hashtable();
   private byte[] widths;
   private byte[][] bits;

   protected BitmapFont() {
   }

   public BitmapFont(String path) throws IOException {
      DataInputStream in = new DataInputStream(getClass().getResourceAsStream(path));
      height = in.readByte();
      int count = in.readShort();
      widths = new byte[count];
      bits = new byte[count][];
      for (int i = 0; i < count; i++) {
         glyphs.put(new Character(in.readChar()), new Integer(i));
         widths[i] = in.readByte();
         bits[i] = new byte[height * ((widths[i] + 7) / 8)];
         in.readFully(bits[i]);
      }
      in.close();
   }

   protected int getHeight() {
      return height;
   }

   public int getStringWidth(String text, int offset, int length) {
      return getStringWidth(text.toCharArray(), offset, length);
   }

   /**
    * The width of the chars from offset, up to length of them or the end of the text.
    */
   public int getStringWidth(char[] text, int offset, int length) {
      int end = Math.min(offset + length, text.length);
      int width = 0;
      for (int i = offset; i < end; i++) {
         width += widths[glyph(text[i])];
      }
      return width;
   }

   /**
    * Draws the chars from offset to offset + length with their top-left corner at (x, y).
    */
   protected void drawChars(Graphics g, char[] text, int offset, int length, int x, int y,
                            byte[] style) {
      g.setColor((style[1] & 0xFF) << 16 | (style[2] & 0xFF) << 8 | style[3] & 0xFF);
      for (int i = offset; i < offset + length; i++) {
         int index = glyph(text[i]);
         int rowBytes = (widths[index] + 7) / 8;
         for (int row = 0; row < height; row++) {
            int run = -1;
            for (int col = 0; col <= widths[index]; col++) {
               boolean ink = col < widths[index]
                     && (bits[index][row * rowBytes + col / 8] & 0x80 >> col % 8) != 0;
               if (ink && run < 0) {
                  run = col;
               } else if (!ink && run >= 0) {
                  g.fillRect(x + run, y + row, col - run, 1);
                  run = -1;
               }
            }
         }
         x += widths[index];
      }
   }

   /**
    * A char the font lacks is drawn as a space.
    */
   private int glyph(char c) {
      Integer index = (Integer) glyphs.get(new Character(c));
      if (index == null) {
         index = (Integer) glyphs.get(new Character(' '));
      }
      return index.intValue();
   }
}
