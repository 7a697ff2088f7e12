package unnamed;

import java.util.Vector;

/**
 * Base of every node: a position relative to the parent, a visible flag that also hides the
 * children, and the children, drawn in the order they were added.
 */
public class SceneNode {
   public boolean visible = true;
   short x, y;
   SceneNode parent;
   Vector children;

   public void setPosition(short x, short y) {
      this.x = x;
      this.y = y;
   }

   /**
    * Detaches this node from its parent and drops its children.
    */
   public void release() {
      if (parent != null) {
         parent.children.removeElement(this);
         parent = null;
      }
      dropChildren();
   }

   final void dropChildren() {
      if (children != null) {
         for (int i = children.size() - 1; i >= 0; i--) {
            ((SceneNode) children.elementAt(i)).parent = null;
         }
         children = null;
      }
   }

   /**
    * Draws this node at (originX + x, originY + y), then its children relative to that place.
    */
   void render(DrawContext context, int originX, int originY) {
      if (!visible) {
         return;
      }
      int px = originX + x;
      int py = originY + y;
      context.position.x = px;
      context.position.y = py;
      paint(context);
      renderChildren(context, px, py);
   }

   final void renderChildren(DrawContext context, int px, int py) {
      if (children != null) {
         for (int i = 0; i < children.size(); i++) {
            ((SceneNode) children.elementAt(i)).render(context, px, py);
         }
      }
   }

   public void paint(DrawContext context) {
   }
}
