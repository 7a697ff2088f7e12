package unnamed;

/**
 * A group node whose offset is added to its children's positions.
 */
public class Layer extends SceneNode {
   public int offsetX, offsetY;

   void render(DrawContext context, int originX, int originY) {
      if (visible) {
         renderChildren(context, originX + x + offsetX, originY + y + offsetY);
      }
   }
}
