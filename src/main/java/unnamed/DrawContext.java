package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Handed to every node's paint: the graphics to draw on and the node's place on the screen.
 */
public final class DrawContext {
   final Graphics graphics;
   final Point position = new Point();

   DrawContext(Graphics graphics) {
      this.graphics = graphics;
   }

   public Graphics getGraphics() {
      return graphics;
   }

   public Point getPosition() {
      return position;
   }
}
