/*
 * Static fields hold program-wide values: the midlet reference, total score, and started and
 * paused flags.
 */
package SANTA;

public final class GameState {
   public static TubloodMidlet midlet = null;
   public static int totalScore;
   public static boolean gameStarted;
   public static boolean paused;

   private GameState() {
   }
}
