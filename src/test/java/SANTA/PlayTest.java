/*
 * Plays the game end to end through the real scene and MIDlet, one test per part of the journey:
 * splash and menu, language, guide, level chooser, aiming, scoring, panning, quitting, results,
 * retries, saved progress, score sending and leaving. Most tests drive a SantaGameScene frame by
 * frame through G, which sets key bits and calls update with 50 ms. They then read the screen as
 * texts, highlighted entries and node positions. Tests that need the MIDlet's forms or platform
 * requests boot it through Emu. With boot(true) its own loop runs, so the test presses canvas keys
 * and polls with until. With boot(false) that loop is stopped and the test's G drives play.
 */
package SANTA;

import static SANTA.G.*;
import static java.util.Arrays.asList;
import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;
import javax.microedition.rms.RecordStore;

import org.junit.Test;
import org.microemu.MIDletBridge;

import unnamed.AnimSprite;
import unnamed.BitmapFont;
import unnamed.Camera;
import unnamed.Layer;
import unnamed.SceneNode;
import unnamed.Sprite;
import unnamed.TextLabel;

/** A player's way through each part of the game, driving the real classes as the program joins them. */
public class PlayTest {
   /**
    * Builds the turn counter as the current language shows it: the label's first five chars, then
    * used and total as two digits each; turn(1, 7) ends in "01/07".
    */
   static String turn(int used, int of) {
      return new String(Strings.turnLabels[GameScene.variant], 0, 5) + String.format("%02d/%02d", used, of);
   }

   /**
    * The score line: the first seven chars of the current language's label, then the score padded
    * to three digits, so points(5) ends in "005".
    */
   static String points(int score) {
      return new String(Strings.pointDisplay[GameScene.variant], 0, 7) + String.format("%03d", score);
   }

   /**
    * The screen MIDP currently shows for this MIDlet, used to see whether the canvas or a Form is
    * up.
    */
   static Displayable current(TubloodMidlet m) {
      return javax.microedition.lcdui.Display.getDisplay(m).getCurrent();
   }

   /**
    * Counts the visible star sprites on the menu screen; in the level chooser this is the selected
    * level's best stars.
    */
   static int stars(G g) {
      int n = 0;
      for (Sprite s : (Sprite[]) get(g.my("menuScreen"), "stars")) n += s.visible ? 1 : 0;
      return n;
   }

   /** Presses a key on the running MIDlet's canvas and waits for its loop to act on it. */
   static void tap(G g, int code, BooleanSupplier then) throws Exception {
      // Goes through the canvas's own keyPressed and keyReleased, just as the emulator's key
      // events would.
      press(g.d.getViewport().getCanvas(), code);
      // The MIDlet's loop acts on the key on its own thread, so the result is polled until it
      // shows or five seconds pass.
      until(then);
   }

   @Test
   public void startShowsSplashThenMenuWithOneEntryHighlighted() throws Exception {
      // boot(true) keeps the MIDlet's frame loop running, so this test only watches and taps.
      TubloodMidlet m = boot(true);
      G g = new G(m);
      // Waits until the canvas is current and more than five nodes are drawn, so the splash is
      // really on screen before its phase is checked.
      until(() -> current(m) == g.d.getViewport().getCanvas() && g.shown().size() > 5);
      assertEquals("splash", 3, g.phase());
      assertTrue(g.texts().isEmpty());
      // KEY_NUM5 maps to FIRE, which leaves the splash; the menu has six entries.
      tap(g, Canvas.KEY_NUM5, () -> g.entries().size() == 6);
      assertEquals(menuText(1, 0), g.hi());
      // Asks the running loop to end the MIDlet, and waits for the bridge to let it go before the
      // next test starts another.
      GameScene.exitRequested = true;
      until(() -> MIDletBridge.getCurrentMIDlet() != m);
   }

   @Test
   public void upDownMoveTheHighlightAndWrap() {
      // From entry 0, one DOWN moves to entry 1.
      G g = new G().menu().key(DOWN);
      assertEquals(menuText(1, 1), g.hi());
      // UP twice from entry 1 goes to 0 and then wraps to the last entry, 5; DOWN from 5 wraps
      // back to 0.
      g.key(UP, UP);
      assertEquals(menuText(1, 5), g.hi());
      g.key(DOWN);
      assertEquals(menuText(1, 0), g.hi());
   }

   @Test
   public void languageEntrySwitchesEveryText() {
      // Entry 1 is the language switch; FIRE there turns every text to variant 0, and the
      // highlight stays on entry 1.
      G g = new G().menu().key(DOWN, FIRE);
      List<String> english = new ArrayList<String>();
      for (int i = 0; i < 6; i++) english.add(menuText(0, i));
      assertEquals(english, g.entries());
      assertEquals(menuText(0, 1), g.hi());
      Object menu = g.my("menuScreen");
      AnimSprite sheet = (AnimSprite) get(menu, "menuSheet");
      // In the new language, the soft-button sprites show frames 6 and 10 of the menu sheet.
      assertSame(sheet.getFrames()[6], image(get(menu, "leftButton")));
      assertSame(sheet.getFrames()[10], image(get(menu, "rightButton")));
      // DOWN twice from entry 1 reaches the guide at entry 3, which shows the help text in the new
      // language.
      g.key(DOWN, DOWN, FIRE);
      assertTrue(g.texts().contains(Strings.helpTexts[0]));
      // LS returns to the menu on entry 3; DOWN and FIRE open the chooser at entry 4, and RS then
      // starts a level with its texts in the new language.
      g.key(LS, DOWN, FIRE);
      assertTrue(g.texts().contains("CHOOSE A LEVEL:"));
      g.key(RS);
      assertTrue(g.texts().containsAll(asList("Point: 000", "Turn:00/" + String.format("%02d", g.lvl().shotLimit))));
   }

   @Test
   public void guideShowsWrappedHelpAndLeftSoftGoesBack() throws Exception {
      G g = new G().menu().key(DOWN, DOWN, DOWN, FIRE);
      assertTrue(g.entries().isEmpty());
      TextLabel help = null;
      for (SceneNode n : g.shown())
         if (n instanceof TextLabel && text(n).equals(Strings.helpTexts[1])) help = (TextLabel) n;
      assertNotNull("help text shown", help);
      // lineEnds holds start and end pairs, so more than four ints means at least three wrapped
      // lines.
      int[] lines = (int[]) call(help, "lineEnds");
      assertTrue(lines.length > 4);
      // Each wrapped line must fit within the 240 px screen width the emulator is given.
      for (int i = 0; i < lines.length; i += 2)
         assertTrue(((BitmapFont) get(help, "font")).getStringWidth((char[]) get(help, "text"), lines[i], lines[i + 1] - lines[i]) <= 240);
      // LS leaves the guide and returns to its own entry, 3, with the help text gone.
      g.key(LS);
      assertEquals(menuText(1, 3), g.hi());
      assertFalse(g.texts().contains(Strings.helpTexts[1]));
   }

   @Test
   public void levelChooserShowsUnlockedLevelsWithStarsAndStartsOne() {
      G g = new G();
      // The record is saved before the chooser opens so that it reads these values: levels up to
      // index 2 unlocked, level 1 with one best star and level 2 with three.
      SaveData saved = new SaveData();
      SaveData.highestLevel = 2;
      saved.levelLimits[0][0] = 1;
      saved.levelLimits[1][0] = 3;
      saved.save();
      g.menu().key(DOWN, DOWN, DOWN, DOWN, FIRE);
      assertTrue(g.texts().containsAll(asList(Strings.levelSelectLabels[1], "01")));
      assertEquals(1, stars(g));
      // UP from "01" wraps to the highest unlocked level, "03", which has no stars yet; DOWN goes
      // back to "01", and UP twice reaches "02".
      g.key(UP);
      assertTrue(g.texts().contains("03"));
      assertEquals(0, stars(g));
      g.key(DOWN);
      assertTrue(g.texts().contains("01"));
      g.key(UP, UP);
      assertEquals(3, stars(g));
      // Back in the menu the level number is hidden; reopening the chooser shows "02" again, so
      // the choice is kept.
      g.key(LS);
      assertEquals(6, g.entries().size());
      assertFalse(g.texts().contains("02"));
      g.key(FIRE);
      assertTrue(g.texts().contains("02"));
      // RS starts the chosen level, index 1, which is read from data_level2 with no turns used.
      g.key(RS);
      assertEquals(1, g.phase());
      assertTrue(g.texts().contains(turn(0, level(2).shotLimit)));
   }

   @Test
   public void newGameStartsLevelOneWithItsLayoutAndTopTexts() {
      // FIRE on the highlighted first entry starts a new game at level 1.
      G g = new G().menu().key(FIRE);
      LevelData l = level(1);
      assertEquals(1, g.phase());
      assertTrue(g.texts().containsAll(asList(points(0), turn(0, l.shotLimit))));
      Set<String> at = new HashSet<String>();
      // Collects every visible node's "x,y" so that each item from the level file can be found at
      // its position; rope checks start at index 1.
      for (SceneNode n : g.shown()) at.add(at(n));
      for (int i = 0; i < l.giftCount; i++) assertTrue("gift " + i, at.contains(l.giftX[i] + "," + l.giftY[i]));
      for (int i = 1; i < l.spriteCount; i++) assertTrue("rope " + i, at.contains(l.tileX[i] + "," + l.tileY[i]));
      for (int i = 0; i < l.snowmanCount; i++) assertTrue("snowman " + i, at.contains(l.snowmanX[i] + "," + l.snowmanY[i]));
   }

   @Test
   public void aimPowerAndLaunchCountATurnAndTheBallReturns() {
      G g = new G().play(0);
      Projectile p = g.ball();
      float x0 = p.getPosX(), y0 = p.getPosY();
      // Each RIGHT frame adds 0.04 to the angle, so ten frames add 0.4; two DOWN presses bring the
      // power to 30.
      g.hold(RIGHT, 10).key(DOWN, DOWN);
      AnimSprite santa = (AnimSprite) g.my("playerSprites");
      assertSame(santa.getFrames()[1], image(g.my("ballMarker")));
      Object[] dots = (Object[]) g.my("trailDots");
      int shown = 0;
      for (Object d : dots) shown += visible(d) ? 1 : 0;
      assertEquals("power 30 shows four dots", 4, shown);
      String[] a = at(dots[0]).split(","), b = at(dots[3]).split(",");
      // Screen y grows downward, so an aim direction whose angle is near -1.56 points almost
      // straight up; the dots must lie along the new angle, within 0.05.
      double angle = Math.atan2(Integer.parseInt(b[1]) - Integer.parseInt(a[1]), Integer.parseInt(b[0]) - Integer.parseInt(a[0]));
      assertEquals(-1.56 + 0.4, angle, 0.05);
      // A launch must count one turn, show the Santa sprite, hide the rest marker and set the ball
      // moving.
      Aim.plan(g, true).launch(g);
      assertTrue(g.texts().contains(turn(1, g.lvl().shotLimit)));
      assertTrue(visible(santa) && !visible(g.my("ballMarker")));
      assertTrue("the ball flies", g.ball().getPosX() != x0 || g.ball().getPosY() != y0);
      // Once the ball settles it is back at exactly the start position it had before the shot.
      g.settle();
      assertEquals(x0, g.ball().getPosX(), 0);
      assertEquals(y0, g.ball().getPosY(), 0);
      assertTrue(visible(g.my("ballMarker")));
   }

   @Test
   public void aGiftTheBallTouchesVanishesWithABurstAndScores() {
      G g = new G().play(0);
      // shot.got marks which gifts the planned path touches; the first marked index is the gift
      // watched here.
      Aim shot = Aim.plan(g, false);
      int i = shot.got.nextSetBit(0);
      Sprite[] gifts = (Sprite[]) g.my("targetSprites");
      shot.launch(g);
      // Runs at most 2000 frames, so a shot that never reaches the gift fails the assert instead
      // of looping forever.
      for (int f = 0; f < 2000 && gifts[i].visible; f++) g.hold(0, 1);
      assertFalse(gifts[i].visible);
      assertTrue(visible(((Object[]) g.my("targetEffects"))[i]));
      int taken = 0;
      for (Sprite s : gifts) taken += s.visible ? 0 : 1;
      // The score must equal the number of gifts hidden so far, however many the shot took.
      assertTrue(g.texts().contains(points(taken)));
   }

   @Test
   public void rightSoftPansTheViewLeftSoftFollowsTheBallAgain() throws Exception {
      G g = new G().play(0);
      Layer view = ((Camera) g.my("camera")).getLayer();
      String[] arrows = {"arrowUp", "arrowDown", "arrowLeft", "arrowRight"};
      // The layer's offsets are negative, so negating them gives the view's left and top in level
      // pixels.
      int x0 = -view.offsetX, y0 = -view.offsetY;
      g.key(RS);
      for (String a : arrows) assertTrue(a, visible(g.my(a)));
      // Panning moves 10 px per frame held: three RIGHT frames add 30, two UP frames take away 20.
      g.hold(RIGHT, 3).hold(UP, 2).hold(0, 1);
      assertEquals(x0 + 30, -view.offsetX);
      assertEquals(y0 - 20, -view.offsetY);
      Displayable canvas = g.d.getViewport().getCanvas();
      // A touch at the right edge of the 240 px wide screen pans right while held, adding 20 more
      // in this sequence.
      call(canvas, "pointerPressed", 235, 160);
      g.hold(0, 2);
      call(canvas, "pointerReleased", 235, 160);
      g.hold(0, 1);
      assertEquals(x0 + 50, -view.offsetX);
      // Forty more RIGHT frames would pass 400, but the view stops there.
      g.hold(RIGHT, 40).hold(0, 1);
      assertEquals(400, -view.offsetX);
      g.key(LS);
      for (String a : arrows) assertFalse(a, visible(g.my(a)));
      // LS ends panning and the view follows the ball again, with its left edge 60 px before the
      // ball and never below 0.
      assertEquals(Math.max(0, (int) g.ball().getPosX() - 60), -view.offsetX);
   }

   @Test
   public void leftSoftAsksToQuitCancelGoesOnConfirmOpensFormThenMenu() throws Exception {
      // The MIDlet's loop is stopped, so the Form it shows comes from this test's scene, and the
      // test itself drives what follows.
      TubloodMidlet m = boot(false);
      G g = new G().play(0).key(LS);
      assertTrue(g.texts().contains(Strings.quitPrompts[1]));
      // LS on the quit prompt cancels it and play resumes with the score still shown.
      g.key(LS);
      assertFalse(g.texts().contains(Strings.quitPrompts[1]));
      assertTrue(g.texts().contains(points(0)));
      // LS and then RS confirms quitting, which opens the MIDlet's score Form; cancelling it leads
      // back to the six-entry menu.
      g.key(LS, RS);
      until(() -> current(m) instanceof Form);
      m.commandAction((Command) get(m, "cancelCommand"), current(m));
      g.hold(0, 1);
      assertEquals(6, g.entries().size());
      // drop quits during a roll on a level past level 1, because no rope index of level 1 is at
      // or above its own spriteCount; the next New game must still start level 1 fresh.
      g = RulesTest.drop(1, level(1).spriteCount).key(LS, RS);
      until(() -> current(m) instanceof Form);
      m.commandAction((Command) get(m, "cancelCommand"), current(m));
      g.hold(0, 1).key(FIRE);
      assertTrue("quit while rolling, then New game", g.texts().contains(turn(0, level(1).shotLimit)));
   }

   @Test
   public void levelCompleteShowsResultsSavesStarsAndLeftSoftGivesFormThenMenu() throws Exception {
      TubloodMidlet m = boot(false);
      G g = Aim.win(new G().menu().key(FIRE));
      // The score is read from the digits at chars 7 to 9 of the shown score line, and the used
      // turns from chars 5 and 6 of the turn line.
      int score = num(Strings.pointDisplay[1], 7, 3), left = g.lvl().shotLimit - num(Strings.turnLabels[1], 5, 2);
      // Each unused turn adds five: a score of 12 with 3 turns left totals 27.
      int total = score + 5 * left;
      g.hold(0, 1);
      assertTrue(g.texts().containsAll(asList(Strings.highScoreMessages[1],
            Strings.pointLabels[1] + score, Strings.turnsLeftLabels[1] + left, Strings.totalPointLabels[1] + total)));
      short[] limits = new SaveData().levelLimits[0];
      // The thresholds are strict: a total equal to limits[2] earns two stars, not three.
      int stars = total > limits[2] ? 3 : total > limits[1] ? 2 : 1;
      // Short 1 of the record holds level 1's best stars.
      assertEquals(stars, record()[1]);
      assertEquals(stars, g.starsShown());
      g.key(LS);
      until(() -> current(m) instanceof Form);
      // LS on the results passes the total, bonus included, to the MIDlet's score Form.
      assertEquals(total, get(m, "score"));
      m.commandAction((Command) get(m, "cancelCommand"), current(m));
      g.hold(0, 1);
      assertEquals(6, g.entries().size());
   }

   @Test
   public void outOfTurnsAsksToRetryRightSoftRestartsLeftSoftLeaves() {
      G g = new G().play(0);
      int turns = g.lvl().shotLimit;
      // Uses up every turn so the retry prompt appears.
      for (int i = 0; i < turns; i++) Aim.plan(g, true).shoot(g);
      g.hold(0, 1);
      assertTrue(g.texts().contains(Strings.retryPrompts[1]));
      // RS restarts the same level with the counter at zero and every gift shown again.
      g.key(RS);
      assertFalse(g.texts().contains(Strings.retryPrompts[1]));
      assertTrue(g.texts().contains(turn(0, turns)));
      for (Sprite s : (Sprite[]) g.my("targetSprites")) assertTrue(s.visible);
      for (int i = 0; i < turns; i++) Aim.plan(g, true).shoot(g);
      // LS on the second retry prompt leaves for the menu instead.
      g.key(LS).hold(0, 1);
      assertEquals(6, g.entries().size());
   }

   @Test
   public void progressAndStarsSurviveARestart() throws Exception {
      // Winning level 1 and pressing RS moves straight on to level 2.
      G g = Aim.win(new G().play(0)).hold(0, 1).key(RS);
      assertEquals(1, g.phase());
      assertTrue(g.texts().contains(turn(0, level(2).shotLimit)));
      short[] saved = record();
      // Short 0 of the record holds the highest level index reached, 1 after clearing level 1.
      assertEquals(1, saved[0]);
      // G(false) keeps the record store, so the restart shows level 1's saved stars and level 2
      // unlocked.
      G again = new G(false).menu().key(DOWN, DOWN, DOWN, DOWN, FIRE);
      assertTrue(again.texts().contains("01"));
      assertEquals(saved[1], stars(again));
      again.key(UP);
      assertTrue(again.texts().contains("02"));
      RecordStore r = RecordStore.openRecordStore("Tublood", false);
      // Adds a 122-byte record of zeros and deletes record 1, so record 1 can no longer be read.
      r.addRecord(new byte[122], 0, 122);
      r.deleteRecord(1);
      r.closeRecordStore();
      assertEquals("an unreadable record starts afresh", 6, new G(false).menu().entries().size());
   }

   @Test
   public void saveSendsTheScoreBySmsAndReturnsToTheGame() throws Exception {
      TubloodMidlet m = boot(false);
      G g = new G().play(0);
      Displayable screen = g.d.getViewport().getCanvas();
      // Passing this canvas means the Form returns to the game screen once it is done.
      m.upScore(null, 150, screen);
      Form form = (Form) get(m, "resultForm");
      until(() -> current(m) == form);
      assertTrue(((StringItem) form.get(0)).getText().contains("150"));
      ((TextField) form.get(1)).setString("an b+c");
      int sent = outbox().size();
      m.commandAction((Command) get(m, "saveCommand"), form);
      until(() -> current(m) == screen);
      assertFalse(GameState.paused);
      // The line is written on another thread, so this polls until the outbox grows.
      until(() -> outbox().size() > sent);
      assertEquals("0000 HCJ an_b_c+20+150+", outbox().get(sent));
   }

   @Test
   public void freeGamesOpensThePortalAndEnds() throws Exception {
      TubloodMidlet m = boot(true);
      G g = new G(m);
      int asked = Emu.requests.size();
      tap(g, Canvas.KEY_NUM5, () -> g.hi() != null);
      // Two DOWN presses from entry 0 reach entry 2; FIRE there makes exactly one platform
      // request, to an http URL, and then the MIDlet ends.
      tap(g, Canvas.KEY_NUM8, () -> menuText(1, 1).equals(g.hi()));
      tap(g, Canvas.KEY_NUM8, () -> menuText(1, 2).equals(g.hi()));
      tap(g, Canvas.KEY_NUM5, () -> MIDletBridge.getCurrentMIDlet() != m);
      assertEquals(asked + 1, Emu.requests.size());
      assertTrue(Emu.requests.get(asked).startsWith("http"));
   }

   @Test
   public void quitEndsTheGame() throws Exception {
      TubloodMidlet m = boot(true);
      G g = new G(m);
      tap(g, Canvas.KEY_NUM5, () -> g.hi() != null);
      // UP from entry 0 wraps to the last entry, 5; FIRE there ends the MIDlet and sets
      // exitRequested.
      tap(g, Canvas.KEY_NUM2, () -> menuText(1, 5).equals(g.hi()));
      tap(g, Canvas.KEY_NUM5, () -> MIDletBridge.getCurrentMIDlet() != m);
      assertTrue(GameScene.exitRequested);
   }
}
