/*
 * Shows a splash scene, built on the first update() call and then redrawn on each later call until
 * a key or two seconds end it. attach must be called before update(), since update() uses host and
 * keys. finished is static, so it stays set for the rest of the run.
 */
package SANTA;

import java.io.IOException;

import unnamed.Bitmap;
import unnamed.Display;
import unnamed.Layer;
import unnamed.Nodes;
import unnamed.Sprite;

/**
 * Opening splash: the menu's backdrop, drawn by the splash itself on every update(). finished is
 * set after two seconds, or when a key is pressed; that key is used up here.
 */
public final class IntroScreen {
   public static boolean finished = false;
   private Display host;
   private com.spukmk2me.gameflow.GameInput keys;
   private long startTime;

   public void attach(Display host, com.spukmk2me.gameflow.GameInput keys) {
      this.host = host;
      this.keys = keys;
   }

   public void update() {
      // startTime of 0 marks a splash not yet built, so the stage is cleared and filled only once.
      if (startTime == 0) {
         startTime = System.currentTimeMillis();
         host.getStage().clear();
         Layer root = new Layer();
         try {
            Bitmap sky = host.getViewport().loadImage("/nen_troi.png");
            // The 108 copies of the sky image are set 6 px apart, covering x from 0 to 642.
            for (int i = 0; i < 108; i++) {
               Sprite strip = new Sprite(sky);
               strip.setPosition((short) (i * 6), (short) -160);
               Nodes.add(strip, root);
            }
            Sprite tree = new Sprite(host.getViewport().loadImage("/cay_to.png"));
            // The subtraction binds tighter than >> 1, so the tree is centred on the screen.
            tree.setPosition((short) (host.getViewport().getWidth() - tree.getWidth() >> 1),
                             (short) (host.getViewport().getHeight() - tree.getHeight() >> 1));
            Nodes.add(tree, root);
         } catch (IOException ioe) {
         }
         // If loading fails, root is still added, holding whatever strips were made.
         Nodes.add(root, host.getStage().getLayer(0));
      }
      if (keys.keyBits != 0 || System.currentTimeMillis() - startTime >= 2000) {
         finished = true;
         // Clearing the bits keeps the key that ended the splash from also reaching the next
         // screen.
         keys.keyBits = 0;
      }
      // The animation clock advances a fixed 50 ms per call, whatever time really passed.
      host.getViewport().update(true, -1, 50);
      host.getStage().render();
      host.getViewport().flush();
   }
}
