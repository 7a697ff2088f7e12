package unnamed;

import java.util.Vector;

public final class Nodes {
   private Nodes() {
   }

   /**
    * Moves child under parent, after the parent's other children.
    */
   public static void add(SceneNode child, SceneNode parent) {
      if (child.parent != null) {
         child.parent.children.removeElement(child);
      }
      if (parent.children == null) {
         parent.children = new Vector();
      }
      parent.children.addElement(child);
      child.parent = parent;
   }
}
