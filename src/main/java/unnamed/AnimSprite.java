package unnamed;

/**
 * A sprite that shows one of its frames. setAnimation plays frames first..last in turn, frameTime
 * ms each, on the clock that Viewport.update advances. Mode bit 2 plays them backwards and mode
 * bit 16 hides the sprite when it stops; passes 0 loops for ever, more stops after that many.
 */
public final class AnimSprite extends Sprite {
   static long clock;
   private final Bitmap[] frames;
   private int mode, first, last, frameTime, passes;
   private long started;
   private boolean playing;

   public AnimSprite(Bitmap[] frames) {
      super(frames[0]);
      this.frames = frames;
   }

   public Bitmap[] getFrames() {
      return frames;
   }

   /**
    * Starts an animation. The same animation asked for again while it plays goes on undisturbed,
    * so callers may ask for it on every frame.
    */
   public void setAnimation(int mode, int first, int last, int frameTime, int passes) {
      if (playing && !isFinished() && mode == this.mode && first == this.first
            && last == this.last && frameTime == this.frameTime && passes == this.passes) {
         return;
      }
      this.mode = mode;
      this.first = first;
      this.last = last;
      this.frameTime = frameTime;
      this.passes = passes;
      started = clock;
      playing = true;
   }

   /**
    * True when no animation plays: none was set, or its passes are over.
    */
   public boolean isFinished() {
      return !playing || passes > 0
            && clock - started >= (long) frameTime * (last - first + 1) * passes;
   }

   public void paint(DrawContext context) {
      if (playing) {
         int count = last - first + 1;
         int step = count - 1;
         if (!isFinished()) {
            step = (int) ((clock - started) / frameTime % count);
         } else if ((mode & 16) != 0) {
            visible = false;
            return;
         }
         image = frames[(mode & 2) != 0 ? last - step : first + step];
      }
      super.paint(context);
   }
}
