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
   private final b scene;
   private final a rec = new a();
   private Display display;
   private Thread loop;

   public GameMIDlet(b scene) {
      this.scene = scene;
   }

   protected void startApp() {
      // A resume after pauseApp keeps the running loop and the screen shown at that time.
      if (loop == null) {
         display = scene.a(rec);
         javax.microedition.lcdui.Display.getDisplay(this).setCurrent(display.getViewport().getTime());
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
         rec.a_2 = display.getKeys().read();
         scene.a(start - last);
         last = start;
         if (scene.a()) {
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
