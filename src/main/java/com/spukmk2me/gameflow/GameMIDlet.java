package com.spukmk2me.gameflow;

import javax.microedition.midlet.MIDlet;

import unnamed.Display;

/**
 * MIDlet base that runs the scene on its own thread: each frame fills the key bits, runs the
 * scene and sleeps to a steady 50 ms frame. When the scene asks to exit, the MIDlet ends before
 * another frame runs.
 */
public class GameMIDlet extends MIDlet implements Runnable {
   private static final long FRAME_TIME = 50;
   private final Scene scene;
   private final GameInput rec = new GameInput();
   private Display display;
   private Thread loop;

   public GameMIDlet(Scene scene) {
      this.scene = scene;
   }

   protected void startApp() {
      // A resume after pauseApp keeps the running loop and the screen shown at that time.
      if (loop == null) {
         display = scene.createDisplay(rec);
         javax.microedition.lcdui.Display.getDisplay(this).setCurrent(display.getViewport().getCanvas());
         loop = new Thread(this);
         loop.start();
      }
   }

   protected void pauseApp() {
   }

   protected void destroyApp(boolean unconditional) {
      loop = null;
   }

   public void run() {
      long last = System.currentTimeMillis() - FRAME_TIME;
      while (loop == Thread.currentThread()) {
         long start = System.currentTimeMillis();
         rec.keyBits = display.getKeys().read();
         scene.update(start - last);
         last = start;
         if (scene.isExitRequested()) {
            loop = null;
            notifyDestroyed();
            return;
         }
         long wait = FRAME_TIME - (System.currentTimeMillis() - start);
         try {
            Thread.sleep(wait > 1 ? wait : 1);
         } catch (InterruptedException e) {
         }
      }
   }
}
