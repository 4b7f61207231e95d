/*
 * Drives the emulated canvas from the menu into play: it edits row 1 of the controls screen with
 * the arrow keys, starts with Fire, and waits for the enemies to move on their own. It then turns
 * with the number keys and fires, checking heading, ammo and the shot.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class StartTest {

   @Test
   public void theMidletShowsTheControlsThenPlayMovesTheEnemiesTurnsAndFires() throws Exception {
      GameCanvas canvas = Emulator.canvas();
      assertTrue(canvas.inMenu);
      int[] before = new int[4];
      for (int i = 0; i < 4; ++i) {
         // Folds both coordinates into one number per enemy, so the later check needs one
         // comparison.
         before[i] = canvas.enemies[i].body.posX * 31 + canvas.enemies[i].body.posY;
      }

      // over to Right's key, lower it and raise it again, then back up to the title
      int[] actions = { Canvas.DOWN, Canvas.RIGHT, Canvas.DOWN, Canvas.LEFT, Canvas.RIGHT, Canvas.UP, Canvas.LEFT, Canvas.UP };
      // Only the Left at step four lowers row 1, to 4, and the Right after it restores 5; the
      // later Left acts on another row.
      int[] rightKeys = { 5, 5, 5, 4, 5, 5, 5, 5 };
      for (int i = 0; i < actions.length; ++i) {
         canvas.keyPressed(canvas.getKeyCode(actions[i]));
         assertEquals(rightKeys[i], canvas.controls.valueAt(1));
      }

      assertEquals(0, canvas.controls.focusRow);
      canvas.keyPressed(canvas.getKeyCode(Canvas.FIRE));
      assertFalse(canvas.inMenu);
      // Play advances without the test stepping it, so real time must pass before positions
      // change.
      Thread.sleep(600);
      for (int i = 0; i < 4; ++i) {
         assertTrue(canvas.enemies[i].body.posX * 31 + canvas.enemies[i].body.posY != before[i]);
      }

      // the controls screen holds "4" for Left and "6" for Right
      canvas.keyPressed(Canvas.KEY_NUM4);
      assertEquals(128, canvas.heading);
      canvas.keyPressed(Canvas.KEY_NUM6);
      canvas.keyPressed(Canvas.KEY_NUM6);
      canvas.keyPressed(Canvas.KEY_NUM5);
      assertEquals(896, canvas.heading);
      assertEquals(99, canvas.weapon.ammo);
      canvas.keyPressed(canvas.getKeyCode(Canvas.FIRE));
      assertEquals(98, canvas.weapon.ammo);
      assertEquals(896, canvas.weapon.targeter.sprite.aimIndex);
      Thread.sleep(300);
      assertTrue(canvas.weapon.targeter.sprite.posX > canvas.player.x);
   }
}
