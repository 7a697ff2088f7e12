package SANTA;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

import org.junit.Test;

public class EmuSmokeTest {
   @Test
   public void lcduiAndRecordStoresWork() throws Exception {
      MIDlet midlet = Emu.start();
      assertNotNull(midlet);
      Image image = Image.createImage(8, 4);
      assertEquals(8, image.getWidth());
      GameCanvas canvas = new GameCanvas(false) { };
      canvas.setFullScreenMode(true);
      Display.getDisplay(midlet).setCurrent(canvas);
      assertEquals(240, canvas.getWidth());
      assertEquals(320, canvas.getHeight());
      RecordStore store = RecordStore.openRecordStore("smoke", true);
      store.addRecord(new byte[] {7}, 0, 1);
      assertEquals(7, store.getRecord(1)[0]);
      store.closeRecordStore();
   }
}
