/*
 * Checks Pilot's start, heading, drift, countdown and per-mode state rules, then Controller's
 * units and capped timer, and Unit's countdown. The helper gives each pilot 5 as its count and
 * unscaled colours, so only the mode changes between cases.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class PilotTest {

   private static Pilot pilot(int mode) {
      return new Pilot("p", (byte)0, (byte)0, null, new byte[][][] { { { 0 } }, { { 0 } }, { { 0 } }, { { 0 } } }, 0, 5, 30, mode, 0, 100, 100, 100);
   }

   @Test
   public void aPilotBeginsTurnsDriftsCountsDownAndCopies() {
      Pilot pilot = pilot(1);
      pilot.begin();
      assertTrue(pilot.moving);
      assertEquals(1, pilot.state);
      pilot.setHeading(-768);
      // Heading -768 wraps to 256, and drifting at that heading moves the target straight along y
      // by -19 with no x change.
      pilot.applyDrift();
      assertEquals(0, pilot.animation.targetX);
      assertEquals(-19, pilot.animation.targetY);
      // The count goes 5 to 2, which is not done, then 2 to -1, which finishes and stops the
      // pilot.
      pilot.countDown(3);
      assertFalse(pilot.done);
      pilot.countDown(3);
      assertTrue(pilot.done && !pilot.moving);
      pilot.resetRemaining();
      Pilot copy = pilot.copy();
      assertEquals(5, copy.remaining);
      assertNotSame(pilot.animation, copy.animation);
   }

   @Test
   public void eachModeChangesStateByItsOwnRule() {
      Point near = new Point(300, 0);
      Point far = new Point(900, 0);
      Pilot first = pilot(0);
      // Mode 0 switches between states 2 and 1 as the target goes from 300 to 900 away, and with 1
      // left it moves to state 3.
      first.update(near, near);
      assertEquals(2, first.state);
      first.update(far, far);
      assertEquals(1, first.state);
      first.update(near, near);
      assertEquals(2, first.state);
      first.remaining = 1;
      first.update(far, far);
      assertEquals(3, first.state);
      Pilot second = pilot(1);
      Point close = new Point(70, 0);
      second.update(close, close);
      assertEquals(2, second.state);
      boolean ready = false;
      // Mode 1 at close range needs seven more updates before it reports ready and enters state 3.
      for (int i = 0; i < 7; ++i) {
         ready = second.update(close, close);
      }

      assertTrue(ready);
      assertEquals(3, second.state);
      // mode 3 waits two ticks, not six
      Pilot fourth = pilot(3);
      fourth.update(close, close);
      fourth.update(close, close);
      assertTrue(fourth.update(close, close));
      // within reach a pilot moves halfway to its destination
      Pilot third = pilot(2);
      third.update(new Point(-60, 0), new Point(200, 0));
      assertEquals(100, third.animation.targetX);
      assertEquals(0, third.state);
   }

   @Test
   public void aControllerCountsUnitsCapsItsTimeAndActsWhileTimeLasts() {
      Controller controller = new Controller("c", 0, 0, true, true, false, 1);
      controller.initCore("core", 0, 1, 2);
      controller.initUnits("unit", 0, 0, new byte[][][] { { { 0 } } });
      controller.setUnitCount(3);
      assertEquals(3, controller.units.length);
      assertNotSame(controller.units[0], controller.units[2]);
      // Time is capped at 99: 95 plus 10 gives 99, not 105. Each canAct while time lasts then uses
      // one unit.
      controller.addTime(95);
      controller.addTime(10);
      assertEquals(99, controller.timer);
      assertTrue(controller.canAct(new Point(0, 0), 0, 0, 0));
      assertEquals(98, controller.timer);
      controller.start();
      assertFalse(controller.canAct(new Point(0, 0), 0, 0, 0));
      // Dropping to zero units stops the animation of units already made.
      controller.setUnitCount(0);
      assertEquals(0, controller.unitCount);
      assertFalse(controller.units[0].animation.running);
   }

   @Test
   public void aUnitCountsDownCopiesAndResets() {
      Unit unit = new Unit("u", 0, 0, null, new byte[][][] { { { 0 } }, { { 0 } }, { { 0 } } }, 0, 5, true, true);
      unit.active = true;
      // The count goes 5 to 2 to -1. It expires on the second tick, and a copy keeps the expired
      // state.
      unit.tick(3);
      assertFalse(unit.expired);
      unit.tick(3);
      assertTrue(unit.expired && !unit.active);
      assertTrue(unit.copy().expired);
      unit.reset();
      assertEquals(5, unit.startCount);
      assertFalse(unit.expired);
   }
}
