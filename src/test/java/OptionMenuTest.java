/*
 * Checks the controls menu as GameCanvas builds it: arrow handling through handleKey, changing an
 * item's key, the fixed item and the reserved label, errors on bad input, and drawing. Arrow codes
 * follow GameCanvas.keyPressed: 0 up, 1 left, 2 right and 3 down.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Image;

import org.junit.Test;

public class OptionMenuTest {

   // Built as the game builds it: Left on "4" (label 3), Right on "6" (5), Fire on the fixed label 12.
   private static OptionMenu menu() throws InterruptedException {
      // The emulator is started first so that a GameCanvas can be built with a display to measure.
      Emulator.canvas();
      return new GameCanvas().controls;
   }

   @Test
   public void theArrowsFocusRowsMoveBetweenItemsAndChangeKeysThenItDraws() throws Exception {
      OptionMenu menu = menu();
      menu.handleKey(3);
      assertEquals(2, menu.focusRow);
      menu.handleKey(3);
      menu.handleKey(2);
      assertEquals(4, menu.valueAt(0));
      menu.handleKey(0);
      menu.handleKey(2);
      menu.handleKey(3);
      menu.handleKey(1);
      assertEquals(4, menu.valueAt(1));
      // Only labels 3, 4 and 12 are taken, so the first free label is "1".
      assertEquals("1", menu.findUnused());
      // A new mutable image starts white, so any pixel that is not white was drawn by the menu.
      Image image = Image.createImage(176, 176);
      assertFalse(menu.draw(image.getGraphics(), true));
      int[] pixels = new int[176 * 176];
      image.getRGB(pixels, 0, 176, 0, 0, 176, 176);
      int ink = 0;
      for (int i = 0; i < pixels.length; ++i) {
         if ((pixels[i] & 0xFFFFFF) != 0xFFFFFF) {
            ++ink;
         }
      }

      assertTrue(ink > 0);
   }

   @Test
   public void theFixedItemKeepsItsKeyAndTheReservedLabelIsSkippedBothWays() throws Exception {
      OptionMenu menu = menu();
      menu.handleKey(3);
      menu.handleKey(1);
      menu.handleKey(3);
      assertEquals(2, menu.focusRow);
      byte[] values = { 11, 0, 12 };
      // Item 0 is put on 11, just below the reserved label 12, so moving right and left must pass
      // over 12 in both directions.
      menu.setValues(values);
      menu.handleKey(2);
      menu.handleKey(3);
      menu.handleKey(2);
      assertEquals(0, menu.valueAt(0));
      menu.handleKey(1);
      assertEquals(11, values[0]);
   }

   @Test
   public void aFifthKeyAndAnUnsetItemThrow() throws Exception {
      OptionMenu menu = menu();
      try {
         // Only arrow codes 0 to 3 exist. 4 throws.
         menu.handleKey(4);
         fail();
      } catch (RuntimeException expected) {
      }

      // With every item unset at -1, moving right on an item throws, since there is no label to
      // step from.
      menu.setValues(new byte[] { -1, -1, -1 });
      assertEquals(-1, menu.valueAt(5));
      menu.handleKey(3);
      menu.handleKey(3);
      try {
         menu.handleKey(2);
         fail();
      } catch (RuntimeException expected) {
      }
   }
}
