/*
 * Holds one shot's position, velocity and acceleration, and turns one frame of key bits into aim
 * and launch changes. step never moves the position, so callers advance it through the setters and
 * read it through the getters.
 */
package SANTA;

public final class Projectile {
   private Vec2 position;
   private Vec2 velocity;
   private Vec2 acceleration;

   public double angle = 0;
   /**
    * Shot strength, which step keeps between 15 and 40 in steps of 5.
    */
   public int power = 40;

   private int launches = 0;
   public float getPosX() {
      return position.x;
   }

   public float getPosY() {
      return position.y;
   }

   public float getVelX() {
      return velocity.x;
   }

   public float getVelY() {
      return velocity.y;
   }

   public float getAccelX() {
      return acceleration.x;
   }

   public float getAccelY() {
      return acceleration.y;
   }

   public void setPosition(float x, float y) {
      position.x = x;
      position.y = y;
   }

   public void setAcceleration(float x, float y) {
      acceleration.x = x;
      acceleration.y = y;
   }

   public void setVelocity(float x, float y) {
      velocity.x = x;
      velocity.y = y;
   }

   public Projectile() {
      velocity = new Vec2();
      acceleration = new Vec2();
      position = new Vec2();
      velocity.x = 0;
      velocity.y = 0;

      acceleration.x = 0;
      acceleration.y = 0;
   }

   public void step(int keys) {
      // A launch sets velocity to power * 4 along angle, for example about (0, -160) for power 40
      // at angle -1.571, with y acceleration 40. A caller must set velocity back to exactly zero
      // before the next launch.
      if (velocity.y == 0 && velocity.x == 0) { // only fire while not moving
         if ((keys & 0x10) != 0) {
            velocity.x = power * (float)Math.cos(angle) *
                  4;
            velocity.y = power * (float)Math.sin(angle) *
                  4;
            acceleration.x = 0;
            acceleration.y = 40;
            launches++;
         }
      }

      if ((keys & 4) != 0) {
         power -= 5;
         if (power < 15) {
            power = 15;
         }
      }

      if ((keys & 1) != 0 && power <= 40) {
         power += 5;
         if (power > 40) {
            power = 40;
         }
      }

      // rotate left
      if ((keys & 2) != 0) {
         // The two rotate keys keep angle between -3.04 and -0.1 radians, moving it 0.04 per call.
         angle -= 0.04;
         if (angle <= -3.04f) {
            angle = -3.04f;
         }

      }
      // rotate right
      if ((keys & 8) != 0) {
         angle += 0.04;
         if (angle >= -0.1) {
            angle = -0.1f;
         }
      }

   }
}
