package unnamed;

/**
 * The game's screen: the viewport it draws on, the stage of layers and the keys.
 */
public final class Display {
   private final Keys keys = new Keys();
   private final Viewport viewport = new Viewport(keys);
   private final Stage stage;

   private Display(int layers) {
      stage = new Stage(viewport, layers);
   }

   /**
    * A full-screen display with the given number of layers; -1 asks for the device's defaults.
    */
   public static Display create(byte width, byte height, byte colors, int layers) {
      return new Display(layers);
   }

   public Viewport getViewport() {
      return viewport;
   }

   public Stage getStage() {
      return stage;
   }

   public Keys getKeys() {
      return keys;
   }
}
