/*
 * Fills an arc in one color at the frame's current position, with size and angles taken from
 * fields that configure sets. paint fetches the Graphics and position from the DrawContext on each
 * call, so the same sprite can be drawn at any position.
 */
package SANTA;

import javax.microedition.lcdui.Graphics;

import unnamed.DrawContext;
import unnamed.Sprite;

public final class ArcSprite extends Sprite {
   private int color;
   private short width;
   private short height;
   private short startAngle;
   private short arcAngle;

   public final void paint(DrawContext frame) {
      Graphics g = frame.getGraphics();
      g.setColor(this.color);
      g.fillArc(frame.getPosition().x, frame.getPosition().y, this.width, this.height, this.startAngle, this.arcAngle);
   }

   public final short getWidth() {
      return this.width;
   }

   public final short getHeight() {
      return this.height;
   }

   // Always a red filled circle of 7x7; the arguments are ignored.
   public final void configure(int color, short width, short height, short startAngle, short endAngle) {
      // -65536 is 0xFFFF0000; setColor uses only the low 24 bits as RGB, so this is pure red.
      this.color = -65536;
      this.width = 7;
      this.height = 7;
      this.startAngle = 0;
      // Starting at 0 and sweeping 360 degrees makes fillArc draw a whole ellipse, which is a
      // circle because width equals height.
      this.arcAngle = 360;
   }
}
