package unnamed;

/**
 * The layers of the screen, drawn from layer 0 to the last.
 */
public final class Stage {
   private final Viewport viewport;
   private final Layer[] layers;

   Stage(Viewport viewport, int count) {
      this.viewport = viewport;
      layers = new Layer[count];
      for (int i = 0; i < count; i++) {
         layers[i] = new Layer();
      }
   }

   public Layer getLayer(int index) {
      return layers[index];
   }

   /**
    * Empties every layer.
    */
   public void clear() {
      for (int i = 0; i < layers.length; i++) {
         layers[i].dropChildren();
      }
   }

   public void render() {
      for (int i = 0; i < layers.length; i++) {
         layers[i].render(viewport.context, 0, 0);
      }
   }
}
