/*
 * Stats prints its fifth and sixth values first, then the first four in pairs and then the
 * seventh, and it rejects an eighth argument above 3.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class StatsTest {

   @Test
   public void statsTakeKeysUpToThreeAndPrintTheirValues() {
      assertEquals("5,6, 1,2, 3,4, 7", new Stats(1, 2, 3, 4, 5, 6, 7, 3).toString());
      try {
         new Stats(1, 2, 3, 4, 5, 6, 7, 4);
         fail();
      } catch (RuntimeException e) {
         assertEquals("wrong key number: 4", e.getMessage());
      }
   }
}
