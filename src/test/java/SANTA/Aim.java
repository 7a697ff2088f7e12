package SANTA;

import static org.junit.Assert.*;

import java.util.BitSet;

import unnamed.Sprite;

/**
 * A shot planned from the level's own data: keys that turn and power the real Projectile from the
 * ball's rest, and the gifts its free flight takes (stepped as the game steps it, ground and walls
 * included) before it comes near a rope or a snowman.
 */
final class Aim {
   static final int TOUCH = 999;
   int dir, n, pow, m;
   BitSet got;

   /** The shot taking the most remaining gifts cleanly, or (miss) one that takes none and touches nothing. */
   static Aim plan(G g, boolean miss) {
      Projectile at = g.ball();
      Aim best = null;
      for (int n = 0; n < 75; n++)
         for (int dir : new int[] {G.RIGHT, G.LEFT})
            for (int m = 0; m < 6; m++)
               for (int pow : new int[] {G.DOWN, G.UP}) {
                  Projectile p = new Projectile();
                  p.angle = at.angle;
                  p.power = at.power;
                  for (int i = 0; i < n; i++) p.step(dir);
                  for (int i = 0; i < m; i++) p.step(pow);
                  p.step(G.FIRE);
                  Aim a = new Aim();
                  a.got = fly(g, at.getPosX(), at.getPosY(), p.getVelX(), p.getVelY());
                  int gifts = a.got.cardinality() - (a.got.get(TOUCH) ? 1 : 0);
                  if (miss ? a.got.isEmpty() : gifts > 0 && (best == null || gifts > best.got.cardinality())) {
                     a.dir = dir;
                     a.n = n;
                     a.pow = pow;
                     a.m = m;
                     if (miss) return a;
                     best = a;
                     a.got.clear(TOUCH);
                  }
               }
      return best;
   }

   static BitSet fly(G g, float x, float y, float vx, float vy) {
      LevelData l = g.lvl();
      Sprite[] gifts = (Sprite[]) g.my("targetSprites");
      BitSet got = new BitSet();
      float dt = 50 / 1000.0F;
      for (int f = 0; f < 3000; f++) {
         vy += 40.0F * dt;
         x += vx * dt;
         y += vy * dt;
         if (near(l, x + 22, y + 22)) break;
         if (y >= 259) {
            y = 259;
            if (vy <= 8.0F) return got;
            vy = -vy / 3.0F;
         }
         if (y < -320.0F) {
            vy = -vy;
            y = -320.0F;
         }
         if (x > 596) {
            vx = -Math.abs(vx / 3.0F);
            x = 596;
         }
         if (x < 0.0F) {
            vx = Math.abs(vx / 3.0F);
            x = 0.0F;
         }
         for (int i = 0; i < l.giftCount; i++)
            if (gifts[i].visible && x + 44 > l.giftX[i] && y > l.giftY[i] - 44 && y < l.giftY[i] + l.giftSize
                  && x < l.giftX[i] + l.giftSize) got.set(i);
      }
      got.set(TOUCH);
      return got;
   }

   /** The ball's centre within reach (plus a pixel) of a rope or snowman box. */
   static boolean near(LevelData l, float cx, float cy) {
      for (int t = 0; t < l.spriteCount; t++)
         if (box(cx, cy, l.tileX[t], l.tileY[t], l.offsetX[t], l.offsetY[t])) return true;
      for (int e = 0; e < l.snowmanCount; e++)
         if (box(cx, cy, l.snowmanX[e], l.snowmanY[e], 50, 50)) return true;
      return false;
   }

   private static boolean box(float cx, float cy, int x, int y, int w, int h) {
      return cx > x - 23 && cx < x + w + 23 && cy > y - 23 && cy < y + h + 23;
   }

   /** Aims and launches. */
   G launch(G g) {
      return g.hold(dir, n).hold(pow, m).key(G.FIRE);
   }

   /** Aims, launches and waits until the ball rests again. */
   G shoot(G g) {
      return launch(g).settle();
   }

   /** Takes every gift of the loaded level within its turns; the level ends (phase 4). */
   static G win(G g) {
      for (int shots = 0; g.phase() == 1; shots++) {
         assertTrue("level not won within its turns", shots < g.lvl().shotLimit);
         Aim a = plan(g, false);
         assertNotNull("no clean shot reaches a remaining gift", a);
         a.shoot(g);
      }
      return g;
   }
}
