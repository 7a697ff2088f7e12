/*
 * Runs MicroEmulator inside the test JVM without a window and launches MIDlets through it. The
 * emulator is built lazily on the first start call and kept in a static field. Each later call
 * reuses it, re-running initParams and initMIDlet with fresh arguments. Both entry points are
 * synchronized, so concurrent callers cannot build two emulators. Any platformRequest URL is
 * recorded in requests rather than opened, so tests can inspect it.
 */
package SANTA;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.microedition.midlet.MIDlet;

import org.microemu.DisplayComponent;
import org.microemu.EmulatorContext;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.ui.noui.NoUiDisplayComponent;
import org.microemu.app.util.DeviceEntry;
import org.microemu.device.DeviceDisplay;
import org.microemu.device.FontManager;
import org.microemu.device.InputMethod;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEFontManager;
import org.microemu.device.j2se.J2SEInputMethod;

/** Runs MicroEmulator in-process and headless (as org.microemu.app.Headless does), 240x320, record stores in memory. */
public final class Emu {
   /**
    * Built on the first start and reused for the rest of the JVM's life; every later start only
    * feeds it new parameters.
    */
   private static Common emulator;
   /** URLs passed to MIDlet.platformRequest. */
   public static final List<String> requests = new ArrayList<String>();

   /** The running MIDlet; starts the emulator's launcher MIDlet first if none runs (enough for lcdui and RMS). */
   public static synchronized MIDlet start() {
      // Once an emulator exists, this returns whatever MIDlet the bridge holds, including one a
      // test started by class name; only the very first call launches the launcher.
      return emulator != null ? MIDletBridge.getCurrentMIDlet() : start(null);
   }

   /** Starts a new instance of the given MIDlet class, loaded by the tests' class loader (statics are shared). */
   public static synchronized MIDlet start(String midletClass) {
      System.setProperty("java.awt.headless", "true");
      if (emulator == null) {
         emulator = new Common(new EmulatorContext() {
            final DisplayComponent component = new NoUiDisplayComponent();
            final InputMethod input = new J2SEInputMethod();
            final DeviceDisplay display = new J2SEDeviceDisplay(this);
            final FontManager fonts = new J2SEFontManager();
            public DisplayComponent getDisplayComponent() { return component; }
            public InputMethod getDeviceInputMethod() { return input; }
            public DeviceDisplay getDeviceDisplay() { return display; }
            public FontManager getDeviceFontManager() { return fonts; }
            public InputStream getResourceAsStream(String name) {
               // Resources resolve through the class of whichever MIDlet is current at the moment
               // of the call.
               return MIDletBridge.getCurrentMIDlet().getClass().getResourceAsStream(name);
            }
            // Nothing is opened: the URL is only appended to requests, and false goes back to the
            // caller.
            public boolean platformRequest(String url) { requests.add(url); return false; }
         });
      }
      List<String> args = new ArrayList<String>(Arrays.asList(
            "--usesystemclassloader", "--rms", "memory", "--resizableDevice", "240", "320"));
      if (midletClass != null) args.add(midletClass);
      emulator.initParams(args, new DeviceEntry("Default device", null,
            "org/microemu/device/default/device.xml", true, false), J2SEDevice.class);
      emulator.initMIDlet(true);
      return MIDletBridge.getCurrentMIDlet();
   }
}
