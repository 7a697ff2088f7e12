package unnamed;

/**
 * The keys as bits (1 UP, 2 LEFT, 4 DOWN, 8 RIGHT, 16 FIRE, 32 left soft, 64 right soft). Each
 * bit's mode: 0 reported on every frame while held, 1 once when pressed and again every
 * frameTime ms while held, 2 once per press. Only enabled bits are reported.
 */
public final class Keys {
   private final byte[] modes = new byte[7];
   private final long[] repeatAt = new long[7];
   private int enabled, held, pressed, pointer;
   private int frameTime = 100;
   private long sleepUntil;

   public void setKeyMapping(int bit, byte mode) {
      modes[index(bit)] = mode;
      enabled |= bit;
   }

   public void enableKeys(int bits) {
      enabled |= bits;
   }

   public void setFrameTime(int ms) {
      frameTime = ms;
   }

   /**
    * Ignores the keys for ms milliseconds; a press already waiting is dropped.
    */
   public synchronized void sleep(long ms) {
      sleepUntil = System.currentTimeMillis() + ms;
      pressed = 0;
   }

   /**
    * While the screen is touched, x in the high 16 bits and y in the low 16; 0 when not.
    */
   public int getPointer() {
      return pointer;
   }

   synchronized void press(int bit) {
      held |= bit;
      if (System.currentTimeMillis() >= sleepUntil) {
         pressed |= bit;
      }
   }

   synchronized void release(int bit) {
      held &= ~bit;
   }

   void touch(int x, int y, boolean down) {
      pointer = down ? x << 16 | y & 0xFFFF : 0;
   }

   /**
    * This frame's key bits.
    */
   public synchronized int read() {
      long now = System.currentTimeMillis();
      int bits = 0;
      if (now >= sleepUntil) {
         for (int i = 0; i < 7; i++) {
            int bit = 1 << i;
            if ((enabled & bit) != 0 && ((pressed & bit) != 0 || (held & bit) != 0
                  && (modes[i] == 0 || modes[i] == 1 && now >= repeatAt[i]))) {
               bits |= bit;
               repeatAt[i] = now + frameTime;
            }
         }
      }
      pressed = 0;
      return bits;
   }

   private static int index(int bit) {
      int i = 0;
      while (bit > 1) {
         bit >>= 1;
         i++;
      }
      return i;
   }
}
