package unnamed;

import javax.microedition.lcdui.Image;

/**
 * An image loaded or cut by the Viewport.
 */
public final class Bitmap {
   final Image image;

   Bitmap(Image image) {
      this.image = image;
   }
}
