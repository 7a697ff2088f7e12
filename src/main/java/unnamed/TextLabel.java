package unnamed;

/**
 * A text node. A char[] text is kept by reference, so what the array holds at each frame is
 * drawn. Anchor bit 16 centres each line across boxW and bit 32 centres the text down boxH; wrap
 * breaks lines at spaces to fit boxW.
 */
public final class TextLabel extends Sprite {
   private BitmapFont font;
   private char[] text;
   private byte[] style;
   private int anchor;
   private short boxW, boxH;
   private boolean wrap;

   public void configure(BitmapFont font, Object text, byte[] style, int anchor, short boxW,
                         short boxH, boolean wrap) {
      this.font = font;
      this.text = text instanceof String ? ((String) text).toCharArray() : (char[]) text;
      this.style = style;
      this.anchor = anchor;
      this.boxW = boxW;
      this.boxH = boxH;
      this.wrap = wrap;
   }

   public short getWidth() {
      return (short) font.getStringWidth(text, 0, text.length);
   }

   public short getHeight() {
      return (short) (font.getHeight() * (lineEnds().length / 2));
   }

   /**
    * Start and end of each line, in pairs.
    */
   private int[] lineEnds() {
      if (!wrap) {
         return new int[]{0, text.length};
      }
      int[] ends = new int[text.length * 2 + 2];
      int count = 0;
      int start = 0;
      while (start < text.length) {
         int end = start;
         int next = start;
         // Take whole words while they fit; a word wider than the box stands alone.
         while (next < text.length) {
            int wordEnd = next;
            while (wordEnd < text.length && text[wordEnd] != ' ') {
               wordEnd++;
            }
            if (end > start && font.getStringWidth(text, start, wordEnd - start) > boxW) {
               break;
            }
            end = wordEnd;
            next = wordEnd + 1;
         }
         ends[count++] = start;
         ends[count++] = end;
         start = next;
      }
      int[] lines = new int[count];
      System.arraycopy(ends, 0, lines, 0, count);
      return lines;
   }

   public void paint(DrawContext context) {
      int[] lines = lineEnds();
      int x = context.position.x;
      int y = context.position.y;
      if ((anchor & 32) != 0) {
         y += (boxH - font.getHeight() * (lines.length / 2)) / 2;
      }
      for (int i = 0; i < lines.length; i += 2) {
         int left = x;
         if ((anchor & 16) != 0) {
            left += (boxW - font.getStringWidth(text, lines[i], lines[i + 1] - lines[i])) / 2;
         }
         font.drawChars(context.getGraphics(), text, lines[i], lines[i + 1] - lines[i], left, y,
                        style);
         y += font.getHeight();
      }
   }
}
