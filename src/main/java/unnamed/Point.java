package unnamed;

/**
 * A place on the screen, in pixels.
 */
public final class Point {
   public int x, y;
}
