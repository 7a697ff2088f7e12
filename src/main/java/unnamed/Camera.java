package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Shows viewW x viewH of the world held by its layer, at the camera's position. The layer's
 * offset is the negative of the view position. In mode 2 the view moves so that the target stays
 * inside the zone, within the world; other modes leave the view where setOffset put it.
 */
public final class Camera extends SceneNode {
   private final Layer layer = new Layer();
   private short viewW, viewH, worldX, worldY, worldW, worldH, zoneX, zoneY, zoneW, zoneH;
   private byte mode;
   private Sprite target;
   private boolean clip;

   public Layer getLayer() {
      return layer;
   }

   public void setView(short viewW, short viewH, short worldX, short worldY, short worldW,
                       short worldH, short zoneX, short zoneY, short zoneW, short zoneH,
                       int speed, byte mode, Sprite target, boolean clip) {
      this.viewW = viewW;
      this.viewH = viewH;
      this.worldX = worldX;
      this.worldY = worldY;
      this.worldW = worldW;
      this.worldH = worldH;
      this.zoneX = zoneX;
      this.zoneY = zoneY;
      this.zoneW = zoneW;
      this.zoneH = zoneH;
      this.mode = mode;
      this.target = target;
      this.clip = clip;
   }

   public void setOffset(short x, short y) {
      layer.offsetX = -x;
      layer.offsetY = -y;
   }

   void render(DrawContext context, int originX, int originY) {
      if (!visible) {
         return;
      }
      if (mode == 2 && target != null) {
         follow();
      }
      int px = originX + x;
      int py = originY + y;
      Graphics g = context.getGraphics();
      int clipX = g.getClipX(), clipY = g.getClipY();
      int clipW = g.getClipWidth(), clipH = g.getClipHeight();
      if (clip) {
         g.clipRect(px, py, viewW, viewH);
      }
      layer.render(context, px, py);
      g.setClip(clipX, clipY, clipW, clipH);
   }

   private void follow() {
      int tx = 0, ty = 0;
      SceneNode node = target;
      while (node != layer) {
         if (node == null) {
            return;
         }
         tx += node.x;
         ty += node.y;
         if (node != target && node instanceof Layer) {
            tx += ((Layer) node).offsetX;
            ty += ((Layer) node).offsetY;
         }
         node = node.parent;
      }
      layer.offsetX = -keep(-layer.offsetX, tx, target.getWidth(), zoneX, zoneW, worldX, worldW, viewW);
      layer.offsetY = -keep(-layer.offsetY, ty, target.getHeight(), zoneY, zoneH, worldY, worldH, viewH);
   }

   /**
    * One axis: the view position that keeps [t, t + size) inside the zone, within the world.
    */
   private static int keep(int view, int t, int size, int zone, int zoneSize, int world,
                           int worldSize, int viewSize) {
      if (t - view < zone) {
         view = t - zone;
      } else if (t + size - view > zone + zoneSize) {
         view = t + size - zone - zoneSize;
      }
      return Math.max(world, Math.min(view, world + worldSize - viewSize));
   }
}
