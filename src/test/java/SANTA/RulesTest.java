/*
 * Checks, one by one, the rules that play relies on: how level files and the save record are read
 * and written, how the ball's power, angle and launch are limited, what each kind of rope and the
 * ground do to it, the combo score, the star thresholds, the score form's message and the key
 * mapping with its repeat modes. Most checks build a level through G and then place the ball by
 * hand with exact positions and speeds, so the outcome of a single 50 ms frame can be computed and
 * compared. The static pick carries the item index chosen by first to the callers that use it.
 */
package SANTA;

import static SANTA.G.*;
import static org.junit.Assert.*;

import java.util.function.BiPredicate;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;
import javax.microedition.rms.RecordStore;

import org.junit.Test;

import unnamed.Keys;
import unnamed.Sprite;

/** The rules that play rests on, where a slip would go unseen in a single play-through. */
public class RulesTest {
   @Test
   public void levelDataReadsTokensInOrderAndKeepsEarlierValuesWhenCut() {
      LevelData l = new LevelData();
      l.load("/tokens.txt");
      // Header tokens come in this order: shot limit, start x and y, rope, gift and snowman
      // counts, and gift size.
      assertArrayEquals(new int[] {7, 11, 12, 2, 2, 1, 20}, new int[] {l.shotLimit, l.startX, l.startY,
            l.spriteCount, l.giftCount, l.snowmanCount, l.giftSize});
      int[][] tiles = {l.tileX, l.tileY, l.pieceCount, l.tileType, l.offsetX, l.offsetY, l.spriteIndex};
      // Each rope's seven fields are read together before the next rope's, so rope 0 gets 1 to 7
      // and rope 1 gets 8 to 14.
      for (int f = 0; f < 7; f++) assertArrayEquals(new int[] {f + 1, f + 8}, tiles[f]);
      // Gifts are read as x and y pairs, 15 and 16 and then 17 and 18, followed by the snowman.
      assertArrayEquals(new int[] {15, 17, 16, 18, 19, 20}, new int[] {l.giftX[0], l.giftX[1], l.giftY[0], l.giftY[1],
            l.snowmanX[0], l.snowmanY[0]});
      l.load("/tokens_cut.txt");
      // The cut file ends early, so gift 0's x changes to 23 while the snowman fields keep their
      // values from the earlier load.
      assertArrayEquals(new int[] {5, 21, 22, 0, 1, 23, 1, 19}, new int[] {l.shotLimit, l.startX, l.startY,
            l.spriteCount, l.giftCount, l.giftX[0], l.snowmanCount, l.snowmanX[0]});
   }

   @Test
   public void saveDataRoundTripsOneRecordAndDefaultsWhenEmpty() throws Exception {
      // A fresh G wipes the store, so the load below finds no record.
      new G();
      SaveData s = new SaveData();
      SaveData.highestLevel = 9;
      s.levelLimits[3][1] = 99;
      // Loading from an empty store overwrites the values set above: the highest level becomes 0
      // and every level gets its default thresholds.
      s.load();
      assertEquals(0, SaveData.highestLevel);
      assertArrayEquals(new short[] {0, 38, 50}, s.levelLimits[0]);
      assertArrayEquals(new short[] {0, 36, 41}, s.levelLimits[3]);
      assertArrayEquals(new short[] {0, 45, 54}, s.levelLimits[19]);
      SaveData.highestLevel = 12;
      s.levelLimits[0][0] = 3;
      s.levelLimits[19][2] = 777;
      s.save();
      s.levelLimits[7][0] = 2;
      // Saving twice still leaves one record of 122 bytes: 61 shorts, one for the highest level
      // plus three for each of 20 levels.
      s.save();
      RecordStore r = RecordStore.openRecordStore("Tublood", false);
      assertEquals(1, r.getNumRecords());
      assertEquals(122, r.getRecordSize(1));
      r.closeRecordStore();
      SaveData t = new SaveData();
      t.load();
      assertEquals(12, SaveData.highestLevel);
      assertArrayEquals(new short[] {3, 38, 50}, t.levelLimits[0]);
      assertArrayEquals(new short[] {2, 20, 48}, t.levelLimits[7]);
      assertArrayEquals(new short[] {0, 45, 777}, t.levelLimits[19]);
   }

   @Test
   public void projectileFiresOnlyAtRestWithinPowerAndAngleLimits() {
      Projectile p = new Projectile();
      p.angle = -1.56F;
      // One UP raises the power to 40; each DOWN lowers it by 5, and the sixth DOWN stays at the
      // floor of 15.
      p.step(UP);
      assertEquals(40, p.power);
      for (int i = 0; i < 6; i++) p.step(DOWN);
      assertEquals(15, p.power);
      p.step(UP);
      assertEquals(20, p.power);
      // 80 steps of 0.04 would move the angle by 3.2, so both turns stop at the limits, -3.04 and
      // -0.1.
      for (int i = 0; i < 80; i++) p.step(LEFT);
      assertEquals(-3.04F, p.angle, 1e-6);
      for (int i = 0; i < 80; i++) p.step(RIGHT);
      assertEquals(-0.1F, p.angle, 1e-6);
      for (int i = 0; i < 4; i++) p.step(UP);
      p.step(FIRE);
      // Launch speed is four times the power: 160 at angle -0.1 gives 159.2 across and -16 up,
      // with gravity of 40.
      assertEquals(159.2, p.getVelX(), 0.05);
      assertEquals(-16.0, p.getVelY(), 0.05);
      assertEquals(40, p.getAccelY(), 0);
      // Aim and fire are ignored while the ball is moving, so its speed stays the same.
      p.step(LEFT);
      p.step(FIRE);
      assertEquals(159.2, p.getVelX(), 0.05);
   }

   /**
    * The index first matched, left here for callers such as drop and the combo test.
    */
   static int pick;

   /** Plays the first level holding an item (rope or gift index, named by pick) that passes the test. */
   static G first(BiPredicate<LevelData, Integer> ok) {
      for (int n = 1; n <= 20; n++) {
         LevelData l = level(n);
         // Checks every index up to the larger of the rope and gift counts, so the predicate
         // itself must tell which array it tests.
         for (pick = 0; pick < Math.max(l.spriteCount, l.giftCount); pick++)
            if (ok.test(l, pick)) return new G().play(n - 1);
      }
      throw new AssertionError("no level has one");
   }

   /** The ball dropped at 100 px/s onto the middle of a horizontal rope of this kind, of index from on. */
   static G drop(int kind, int from) {
      // Only ropes at index from or later that have the given type, spriteIndex 0 and a width of
      // at least 40.
      G g = first((l, i) -> i >= from && i < l.spriteCount && l.tileType[i] == kind && l.spriteIndex[i] == 0 && l.offsetX[i] >= 40);
      LevelData l = g.lvl();
      // The ball's x is set so that its middle sits over the middle of the rope, and its top 45 px
      // above the rope; with a falling speed of 40 and a 50 ms frame it reaches the rope in one
      // frame.
      g.ball().setPosition(l.tileX[pick] + l.offsetX[pick] / 2 - 22, l.tileY[pick] - 45);
      g.ball().setVelocity(100, 40);
      g.ball().setAcceleration(0, 40);
      return g.hold(0, 1);
   }

   @Test
   public void ballStopsOnStickyRopeRollsOnRoundRopeBouncesAtAThirdOnTheGround() {
      Projectile p = drop(0, 1).ball();
      assertEquals(0, p.getVelX(), 0);
      assertEquals(0, p.getVelY(), 0);
      G g = drop(1, 1);
      p = g.ball();
      // A ball on a round rope rests with its top 44 px above the rope.
      float top = g.lvl().tileY[pick] - 44;
      // On a round rope the fall stops, the ball keeps rolling at 100 and friction is -20; one
      // frame later 100 - 20 × 0.05 gives 99.
      assertArrayEquals(new float[] {100, 0, top, -20}, new float[] {p.getVelX(), p.getVelY(), p.getPosY(), p.getAccelX()}, 0.01F);
      g.hold(0, 1);
      assertArrayEquals(new float[] {99, 0, top}, new float[] {p.getVelX(), p.getVelY(), p.getPosY()}, 0.01F);
      g = new G().play(0);
      int x = 0;
      // Steps x in 4 px until no item lies near the ball's middle at y 270 or 281, so only the
      // ground acts.
      for (; Aim.near(g.lvl(), x + 22, 270) || Aim.near(g.lvl(), x + 22, 281); x += 4) assertTrue(x < 596);
      p = g.ball();
      p.setPosition(x, 258);
      p.setVelocity(0, 90);
      p.setAcceleration(0, 40);
      g.hold(0, 1);
      // 258 + 90 × 0.05 would pass 259, so the ball is held at 259; the speed after gravity, 92,
      // turns upward at a third.
      assertEquals(259, p.getPosY(), 0);
      assertEquals(-92 / 3F, p.getVelY(), 1e-4);
      p.setPosition(x, 258.9F);
      // A slow landing stops the ball completely, its sideways speed included.
      p.setVelocity(30, 4);
      g.hold(0, 1);
      assertEquals(0, p.getVelX(), 0);
      assertEquals(0, p.getVelY(), 0);
   }

   @Test
   public void comboGivesTwoFromTheFifthGiftThreeFromTheEighthAndTheGroundEndsIt() {
      // Picks a gift with nothing near its centre or beneath it at ground level, so each hit is
      // counted alone.
      G g = first((l, i) -> i < l.giftCount && !Aim.near(l, l.giftX[i] + 12, l.giftY[i] + 12) && !Aim.near(l, l.giftX[i] + 22, 281));
      LevelData l = g.lvl();
      int i = pick;
      Sprite gift = ((Sprite[]) g.my("targetSprites"))[i];
      Projectile p = g.ball();
      // Running totals after each hit: four hits of 1, then three of 2 from the fifth and two of 3
      // from the eighth; the tenth adds 1 again because the ground was touched just before it.
      int[] want = {1, 2, 3, 4, 6, 8, 10, 13, 16, 17};
      for (int k = 0; k < want.length; k++) {
         if (k == want.length - 1) {
            // Before the last hit the ball touches the ground, which resets the combo.
            p.setPosition(l.giftX[i], 258.9F);
            p.setVelocity(0, 4);
            g.hold(0, 1);
         }
         gift.visible = true;
         p.setPosition(l.giftX[i] - 10, l.giftY[i] - 10);
         p.setVelocity(1, 0);
         p.setAcceleration(0, 0);
         g.hold(0, 1);
         assertEquals("hit " + (k + 1), want[k], num(Strings.pointDisplay[1], 7, 3));
         if (k == 4) assertTrue(visible(g.my("hitEffectA")) && !visible(g.my("hitEffectB")));
         if (k == 7) assertTrue(visible(g.my("hitEffectB")));
      }
   }

   /** Wins level 1 with these best stars and thresholds stored: {total, stars shown, stars stored, new-record title shown}. */
   static int[] finish(int best, int two, int three) throws Exception {
      G g = new G();
      SaveData s = new SaveData();
      // Stores the best stars and two thresholds for level 1 before the level is played, so the
      // results screen compares against them.
      s.levelLimits[0] = new short[] {(short) best, (short) two, (short) three};
      s.save();
      Aim.win(g.play(0));
      int total = num(Strings.pointDisplay[1], 7, 3) + 5 * (g.lvl().shotLimit - num(Strings.turnLabels[1], 5, 2));
      g.hold(0, 1);
      assertTrue(g.texts().contains(Strings.totalPointLabels[1] + total));
      return new int[] {total, g.starsShown(), record()[1],
            g.texts().contains(Strings.highScoreMessages[1]) ? 1 : 0};
   }

   @Test
   public void starsFollowTheStrictThresholdsOfTheTotalWithUnusedTurnBonus() throws Exception {
      // The same winning play always gives the same total t, so only the stored values change the
      // outcome.
      int[] one = finish(0, 1000, 1000);
      int t = one[0];
      assertArrayEquals(new int[] {t, 1, 1, 1}, one);
      // With three stars needed at t - 1, t is above it, so three stars.
      assertArrayEquals(new int[] {t, 3, 3, 1}, finish(0, 0, t - 1));
      // t reaches t - 1 but not t, so two stars, and the title still appears when equalling the
      // stored two.
      assertArrayEquals(new int[] {t, 2, 2, 1}, finish(2, t - 1, t));
      // t is not above the threshold t, so one star is shown, the stored best of 3 is kept and no
      // title appears.
      assertArrayEquals(new int[] {t, 1, 3, 0}, finish(3, t, t + 1));
   }

   @Test
   public void scoreFormSendsAnEmptyNameAsAnEmptyFieldAndCancelSendsNothing() throws Exception {
      TubloodMidlet m = boot(false);
      Displayable screen = new G().d.getViewport().getCanvas();
      // An empty name still writes a line, with nothing between its plus signs; cancelling writes
      // nothing.
      String[][] cases = {{"", "0000 HCJ +20+7+"}, {"x", null}};
      for (String[] c : cases) {
         m.upScore(null, 7, screen);
         Form f = (Form) get(m, "resultForm");
         ((TextField) f.get(1)).setString(c[0]);
         int sent = outbox().size();
         m.commandAction((Command) get(m, c[1] == null ? "cancelCommand" : "saveCommand"), f);
         until(() -> javax.microedition.lcdui.Display.getDisplay(m).getCurrent() == screen);
         // Nothing is expected to arrive after a cancel, so a fixed wait stands in for polling.
         if (c[1] == null) Thread.sleep(300);
         else until(() -> outbox().size() > sent);
         assertEquals(c[1], outbox().size() > sent ? outbox().get(sent) : null);
      }
   }

   @Test
   public void canvasKeysBecomeBitsWithHeldRepeatAndOncePerPressModes() throws Exception {
      G g = new G();
      Canvas c = (Canvas) g.d.getViewport().getCanvas();
      Keys k = g.d.getKeys();
      // The soft keys are -6 and -7, and both the number keys and the game-action key codes map
      // onto the same bits.
      int[][] map = {{-6, LS}, {-7, RS}, {Canvas.KEY_NUM2, UP}, {Canvas.KEY_NUM4, LEFT}, {Canvas.KEY_NUM8, DOWN},
            {Canvas.KEY_NUM6, RIGHT}, {Canvas.KEY_NUM5, FIRE}, {c.getKeyCode(Canvas.UP), UP},
            {c.getKeyCode(Canvas.LEFT), LEFT}, {c.getKeyCode(Canvas.DOWN), DOWN}, {c.getKeyCode(Canvas.RIGHT), RIGHT},
            {c.getKeyCode(Canvas.FIRE), FIRE}};
      for (int[] m : map) {
         call(c, "keyPressed", m[0]);
         assertEquals("key " + m[0], m[1], k.read());
         call(c, "keyReleased", m[0]);
         // Reads once more after the release, so the bit left over from this key does not leak
         // into the next one.
         k.read();
      }
      k.setFrameTime(300);
      for (int code : new int[] {Canvas.KEY_NUM4, Canvas.KEY_NUM2, Canvas.KEY_NUM5}) call(c, "keyPressed", code);
      // The first read after pressing reports every key held.
      assertEquals(LEFT | UP | FIRE, k.read());
      assertEquals("held: LEFT every frame, UP not before the repeat time, FIRE once", LEFT, k.read());
      Thread.sleep(350);
      // After 350 ms, longer than the 300 ms set, UP repeats together with LEFT, while FIRE stays
      // reported just once.
      assertEquals(LEFT | UP, k.read());
      for (int code : new int[] {Canvas.KEY_NUM4, Canvas.KEY_NUM2, Canvas.KEY_NUM5}) call(c, "keyReleased", code);
      assertEquals(0, k.read());
      k.sleep(10000);
      call(c, "keyPressed", Canvas.KEY_NUM4);
      // The test expects a press right after sleep(10000) to read as 0.
      assertEquals(0, k.read());
   }
}
