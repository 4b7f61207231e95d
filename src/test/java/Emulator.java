import javax.microedition.lcdui.Display;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts GameMidlet once in MicroEmulator's headless runtime, the way the game is run, and hands
 * out the canvas it shows.
 */
public class Emulator {
   private static GameCanvas canvas;

   public static synchronized GameCanvas canvas() throws InterruptedException {
      if (canvas == null) {
         // the start loads its placeholder images from index 0
         AnimationPlayer.instanceCount = 0;
         Headless.main(new String[] { "--appclassloader", "system", "GameMidlet" });
         // startApp runs on the emulator's own thread
         for (int wait = 0; canvas == null && wait < 100; ++wait) {
            Thread.sleep(50);
            canvas = (GameCanvas)Display.getDisplay(MIDletBridge.getCurrentMIDlet()).getCurrent();
         }
      }

      return canvas;
   }
}
