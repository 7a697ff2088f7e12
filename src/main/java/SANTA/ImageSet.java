/*
 * Measures and draws menu text with one bold, medium, proportional device font instead of bitmap
 * glyphs. drawChars treats style[0] == 1 as the highlighted case: a red rounded box goes behind
 * the text, then the text is drawn white.
 */
package SANTA;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

import unnamed.BitmapFont;

/**
 * The menu entries' font: the device font, black for style {0} and white on red for style {1},
 * the selected entry.
 */
public final class ImageSet extends BitmapFont {
   private final Font font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_MEDIUM);

   protected int getHeight() {
      return font.getHeight();
   }

   public int getStringWidth(char[] text, int offset, int length) {
      // Length is clamped to the chars left in the array, so text of 5 chars, offset 3, length 10
      // measures 2 chars.
      return font.charsWidth(text, offset, Math.min(length, text.length - offset));
   }

   protected void drawChars(Graphics g, char[] text, int offset, int length, int x, int y,
                            byte[] style) {
      g.setFont(font);
      if (style[0] == 1) {
         g.setColor(0xCC0000);
         // The box starts 4 px left of x and is 8 px wider than the text, leaving a 4 px margin on
         // each side.
         g.fillRoundRect(x - 4, y, font.charsWidth(text, offset, length) + 8, font.getHeight(), 8, 8);
         g.setColor(0xFFFFFF);
      } else {
         g.setColor(0x000000);
      }
      g.drawChars(text, offset, length, x, y, Graphics.TOP | Graphics.LEFT);
   }
}
