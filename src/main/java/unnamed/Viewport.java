package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.lcdui.game.Sprite;

/**
 * The full-screen canvas the game draws on, with image loading. A frame is update (clear and
 * advance the animation clock), the stage's render, then flush.
 */
public final class Viewport {
   private final Screen screen;
   DrawContext context;

   Viewport(Keys keys) {
      screen = new Screen(keys);
   }

   public short getWidth() {
      return (short) screen.getWidth();
   }

   public short getHeight() {
      return (short) screen.getHeight();
   }

   public Bitmap loadImage(String path) throws IOException {
      return new Bitmap(Image.createImage(path));
   }

   /**
    * The image at path cut into w x h frames, left to right, then top to bottom.
    */
   public Bitmap[] loadImages(String path, short w, short h) throws IOException {
      Image sheet = Image.createImage(path);
      int columns = sheet.getWidth() / w;
      Bitmap[] frames = new Bitmap[columns * (sheet.getHeight() / h)];
      for (int i = 0; i < frames.length; i++) {
         frames[i] = new Bitmap(Image.createImage(sheet, i % columns * w, i / columns * h, w, h,
                                                  Sprite.TRANS_NONE));
      }
      return frames;
   }

   /**
    * A new image from part of bitmap, turned by angle (degrees in 16.16 fixed point, in quarter
    * turns) and mirrored when flip is 1.
    */
   public Bitmap transformImage(Bitmap bitmap, short x, short y, short w, short h, int angle,
                                byte flip) {
      int turns = (angle / (90 << 16) % 4 + 4) % 4;
      int[] plain = {Sprite.TRANS_NONE, Sprite.TRANS_ROT90, Sprite.TRANS_ROT180, Sprite.TRANS_ROT270};
      int[] mirrored = {Sprite.TRANS_MIRROR, Sprite.TRANS_MIRROR_ROT90, Sprite.TRANS_MIRROR_ROT180,
                        Sprite.TRANS_MIRROR_ROT270};
      return new Bitmap(Image.createImage(bitmap.image, x, y, w, h,
                                          flip == 1 ? mirrored[turns] : plain[turns]));
   }

   /**
    * Starts a frame: fills the screen with color when clear is set and advances the animation
    * clock by delta ms.
    */
   public void update(boolean clear, int color, long delta) {
      context = new DrawContext(screen.graphics());
      if (clear) {
         context.graphics.setColor(color);
         context.graphics.fillRect(0, 0, screen.getWidth(), screen.getHeight());
      }
      AnimSprite.clock += delta;
   }

   public void flush() {
      screen.flushGraphics();
   }

   /**
    * The Displayable the game draws on.
    */
   public Displayable getCanvas() {
      return screen;
   }

   private static final class Screen extends GameCanvas {
      private final Keys keys;

      Screen(Keys keys) {
         super(false);
         this.keys = keys;
         setFullScreenMode(true);
      }

      Graphics graphics() {
         return getGraphics();
      }

      protected void keyPressed(int code) {
         keys.press(bit(code));
      }

      protected void keyReleased(int code) {
         keys.release(bit(code));
      }

      protected void pointerPressed(int x, int y) {
         keys.touch(x, y, true);
      }

      protected void pointerDragged(int x, int y) {
         keys.touch(x, y, true);
      }

      protected void pointerReleased(int x, int y) {
         keys.touch(x, y, false);
      }

      /**
       * Soft keys -6 and -7 are 32 and 64; the keypad's 2, 4, 6, 8 and 5 act as the arrows and
       * FIRE; other keys go by their game action.
       */
      private int bit(int code) {
         switch (code) {
            case -6: return 32;
            case -7: return 64;
            case KEY_NUM2: return 1;
            case KEY_NUM4: return 2;
            case KEY_NUM8: return 4;
            case KEY_NUM6: return 8;
            case KEY_NUM5: return 16;
         }
         switch (getGameAction(code)) {
            case UP: return 1;
            case LEFT: return 2;
            case DOWN: return 4;
            case RIGHT: return 8;
            case FIRE: return 16;
         }
         return 0;
      }
   }
}
