/*
 * A plain holder of four integer edges, with no methods or checks.
 */
package SANTA;

public final class Rect {
   public int left,top,right,bottom;
}
