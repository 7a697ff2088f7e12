package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A node that draws one image with its top-left corner at its position; a null image draws
 * nothing.
 */
public class Sprite extends SceneNode {
   Bitmap image;

   public Sprite() {
   }

   public Sprite(Bitmap image) {
      this.image = image;
   }

   public void setImage(Bitmap image) {
      this.image = image;
   }

   public short getWidth() {
      return image == null ? 0 : (short) image.image.getWidth();
   }

   public short getHeight() {
      return image == null ? 0 : (short) image.image.getHeight();
   }

   public void paint(DrawContext context) {
      if (image != null) {
         context.getGraphics().drawImage(image.image, context.position.x, context.position.y,
                                         Graphics.TOP | Graphics.LEFT);
      }
   }
}
