package unnamed;

import java.util.Random;

public final class Rand {
   private static final Random random = new Random();

   private Rand() {
   }

   /**
    * A random number from 0 to n - 1.
    */
   public static int next(int n) {
      return random.nextInt(n);
   }
}
