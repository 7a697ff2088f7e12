/*
 * A mutable float x/y pair, used by Projectile for position, velocity and acceleration.
 */
package SANTA;

public final class Vec2 {
   public float x,y;
   
}
