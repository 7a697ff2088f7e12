/*
 * A Sprite that paints one solid rectangle at the draw context's position. configure sets its
 * color and size, which stay 0 until configure is called.
 */
package SANTA;

import javax.microedition.lcdui.Graphics;

import unnamed.DrawContext;
import unnamed.Sprite;

public final class ColorRect extends Sprite {
   private int color;
   private short width, height;

   public void paint(DrawContext graphics) {
      Graphics g = graphics.getGraphics();
      g.setColor(color);
      g.fillRect(graphics.getPosition().x, graphics.getPosition().y, width,
                 height);
   }

   public short getWidth() {
      return width;
   }

   public short getHeight() {
      return height;
   }

   public void configure(int color, short width, short height) {
      this.color = color;
      this.width = width;
      this.height = height;
   }
}
