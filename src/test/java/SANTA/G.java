package SANTA;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Displayable;
import javax.microedition.rms.RecordStore;

import com.spukmk2me.gameflow.GameInput;
import unnamed.Camera;
import unnamed.Display;
import unnamed.SceneNode;
import unnamed.TextLabel;

/** Drives the real scene frame by frame (or wraps the real MIDlet's) and reads what the player sees. */
final class G {
   static final int UP = 1, LEFT = 2, DOWN = 4, RIGHT = 8, FIRE = 16, LS = 32, RS = 64;
   final SantaGameScene s;
   final GameInput rec;
   final Display d;

   /** A fresh game on a fresh device: empty record store, statics as at start. */
   G() {
      this(true);
   }

   /** wipe false: a restart, keeping the record store. */
   G(boolean wipe) {
      Emu.start();
      if (wipe) try {
         RecordStore.deleteRecordStore("Tublood");
      } catch (Exception e) {
      }
      reset();
      s = new SantaGameScene();
      rec = new GameInput();
      d = s.createDisplay(rec);
   }

   /** Wraps a MIDlet started by boot(), whose own loop drives its scene. */
   G(TubloodMidlet m) {
      s = (SantaGameScene) get(m, "scene");
      rec = (GameInput) get(m, "rec");
      until(() -> get(m, "display") != null);
      d = (Display) get(m, "display");
   }

   static void reset() {
      IntroScreen.finished = false;
      GameScene.exitRequested = false;
      GameScene.variant = 1;
      SantaGameScene.currentLevel = 0;
      SantaGameScene.levelLoadFlag = 1;
      GameState.paused = GameState.gameStarted = false;
      GameState.totalScore = 0;
   }

   /** Starts the real MIDlet the README's way; with loop false its frame thread is stopped (for upScore). */
   static TubloodMidlet boot(boolean loop) throws Exception {
      reset();
      TubloodMidlet m = (TubloodMidlet) Emu.start("SANTA.TubloodMidlet");
      if (!loop) {
         call(m, "destroyApp", true);
         Thread.sleep(150);
      }
      return m;
   }

   /** n frames with these key bits. */
   G hold(int bits, int n) {
      for (int i = 0; i < n; i++) {
         rec.keyBits = bits;
         s.update(50L);
      }
      return this;
   }

   /** Each key pressed for one frame, then a frame with none. */
   G key(int... keys) {
      for (int k : keys) hold(k, 1).hold(0, 1);
      return this;
   }

   /** Past the splash to the main menu. */
   G menu() {
      return key(FIRE);
   }

   /** New game from the menu, then the given level index loaded. */
   G play(int level) {
      menu().hold(FIRE, 1);
      SantaGameScene.currentLevel = level;
      return hold(0, 1);
   }

   Object my(String field) {
      return get(s, field);
   }

   int phase() {
      return (Integer) my("phase");
   }

   Projectile ball() {
      return (Projectile) my("physics");
   }

   LevelData lvl() {
      return (LevelData) my("levelData");
   }

   /** Frames until the ball rests at the start again, or the level ends. */
   G settle() {
      for (int i = 0; i < 4000 && phase() == 1; i++) {
         hold(0, 1);
         Projectile p = ball();
         if (p == null || p.getVelX() == 0 && p.getVelY() == 0) return this;
      }
      return this;
   }

   /** The visible nodes on the stage, parents before children. */
   List<SceneNode> shown() {
      List<SceneNode> out = new ArrayList<SceneNode>();
      for (int i = 0; i < 4; i++) walk(d.getStage().getLayer(i), out);
      return out;
   }

   private static void walk(SceneNode n, List<SceneNode> out) {
      if (!n.visible) return;
      out.add(n);
      if (n instanceof Camera) walk(((Camera) n).getLayer(), out);
      Vector<?> kids = (Vector<?>) get(n, "children");
      if (kids != null) for (Object k : kids.toArray()) walk((SceneNode) k, out);
   }

   /** The texts on screen. */
   List<String> texts() {
      List<String> out = new ArrayList<String>();
      for (SceneNode n : shown()) if (n instanceof TextLabel) out.add(text(n));
      return out;
   }

   static String text(Object label) {
      return new String((char[]) get(label, "text"));
   }

   /** The highlighted menu entry, or null. */
   String hi() {
      for (SceneNode n : shown())
         if (n instanceof TextLabel && get(n, "font") instanceof ImageSet && ((byte[]) get(n, "style"))[0] == 1)
            return text(n);
      return null;
   }

   /** The stars on the results screen (its layer 1). */
   int starsShown() {
      return ((Vector<?>) get(d.getStage().getLayer(1), "children")).size();
   }

   /** The menu entries on screen. */
   List<String> entries() {
      List<String> out = new ArrayList<String>();
      for (SceneNode n : shown()) if (n instanceof TextLabel && get(n, "font") instanceof ImageSet) out.add(text(n));
      return out;
   }

   static String menuText(int variant, int row) {
      return new String(Strings.menuText[variant][row]);
   }

   /** Record 1 of "Tublood" as shorts: highest level reached, then per level best stars and two thresholds. */
   static short[] record() throws Exception {
      RecordStore r = RecordStore.openRecordStore("Tublood", false);
      DataInputStream in = new DataInputStream(new ByteArrayInputStream(r.getRecord(1)));
      r.closeRecordStore();
      short[] out = new short[61];
      for (int i = 0; i < 61; i++) out[i] = in.readShort();
      return out;
   }

   /** The SMS stand-in's lines. */
   static List<String> outbox() {
      File f = new File(System.getProperty("sms.outbox"));
      try {
         return f.exists() ? Files.readAllLines(f.toPath(), StandardCharsets.UTF_8) : new ArrayList<String>();
      } catch (java.io.IOException e) {
         throw new AssertionError(e);
      }
   }

   /** A level file as LevelData reads it (n from 1). */
   static LevelData level(int n) {
      LevelData l = new LevelData();
      l.load("/data_level" + n + ".txt");
      return l;
   }

   /** A number shown in a label's chars. */
   static int num(char[] label, int from, int len) {
      return Integer.parseInt(new String(label, from, len));
   }

   /** Where a node sits, "x,y". */
   static String at(Object node) {
      return get(node, "x") + "," + get(node, "y");
   }

   static Object image(Object sprite) {
      return get(sprite, "image");
   }

   static boolean visible(Object node) {
      return ((SceneNode) node).visible;
   }

   static Object get(Object o, String f) {
      try {
         return field(o.getClass(), f).get(o);
      } catch (IllegalAccessException e) {
         throw new AssertionError(e);
      }
   }

   private static Field field(Class<?> c, String f) {
      for (; c != null; c = c.getSuperclass()) try {
         Field x = c.getDeclaredField(f);
         x.setAccessible(true);
         return x;
      } catch (NoSuchFieldException e) {
      }
      throw new AssertionError("no field " + f);
   }

   /** Calls a method by name (protected or private) with these arguments. */
   static Object call(Object o, String name, Object... args) throws Exception {
      for (Class<?> c = o.getClass(); c != null; c = c.getSuperclass())
         for (Method m : c.getDeclaredMethods())
            if (m.getName().equals(name) && m.getParameterCount() == args.length) {
               m.setAccessible(true);
               return m.invoke(o, args);
            }
      throw new AssertionError("no method " + name);
   }

   /** Presses and releases a key on the real canvas, as MicroEmulator's key events do. */
   static void press(Displayable canvas, int code) throws Exception {
      call(canvas, "keyPressed", code);
      call(canvas, "keyReleased", code);
   }

   static void until(BooleanSupplier c) {
      long end = System.currentTimeMillis() + 5000;
      while (!c.getAsBoolean()) {
         assertTrue("timed out", System.currentTimeMillis() < end);
         try {
            Thread.sleep(20);
         } catch (InterruptedException e) {
         }
      }
   }
}
