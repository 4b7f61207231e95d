import java.util.Random;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet the phone starts: it shows the GameCanvas and runs its loop in a thread of its own.
 */
public class GameMidlet extends MIDlet {
   private static final Random random = new Random();
   private GameCanvas canvas;

   // A uniform value in 0..bound-1.
   public static int randomInt(int bound) {
      return random.nextInt(bound);
   }

   protected void startApp() {
      if (this.canvas == null) {
         this.canvas = new GameCanvas();
         Display.getDisplay(this).setCurrent(this.canvas);
         new Thread(this.canvas).start();
      }

   }

   protected void pauseApp() {
   }

   protected void destroyApp(boolean unconditional) {
      if (this.canvas != null) {
         this.canvas.stop();
      }

   }
}
