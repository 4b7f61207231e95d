/*
 * Exercises Weapon and Mover directly. A weapon is built in the game's order: flash, bullets, then
 * targeter. Its fire spends ammo, plays the flash and launches the targeter's Mover, and it
 * refuses while that shot still travels. A Mover steps from a start toward a point or along a
 * heading, stops after its share of the distance or at its range, then plays its last sequence
 * until it ends. Its finish applies the steps left at once, and advance counts down ticks.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class WeaponTest {
   /**
    * Two sequences: the travel one, and the end one played after arrival.
    */
   private static final byte[][][] TRAVEL_AND_END = { { { 0 } }, { { 0 } } };

   // set up in the order that the game uses
   private static Weapon weapon(boolean unlimited) {
      Weapon weapon = new Weapon("gun", false, unlimited, false, 0);
      weapon.initFlash("flash");
      weapon.initBullets("bullet", 0, 1, new byte[][][] { { { 0 } } });
      weapon.initTargeter("shot", 0, 1, 100, 1500, TRAVEL_AND_END);
      return weapon;
   }

   @Test
   public void aWeaponCountsBulletsCapsAmmoAndFiresThroughItsTargeter() {
      Weapon weapon = weapon(true);
      weapon.setBulletCount(3);
      assertEquals(3, weapon.bullets.length);
      assertNotSame(weapon.bullets[0], weapon.bullets[2]);
      // 95 plus 10 is capped at 99.
      weapon.addAmmo(95);
      weapon.addAmmo(10);
      assertEquals(99, weapon.ammo);
      assertTrue(weapon.fire(new Point(16, 32), 256, 1500));
      assertEquals(98, weapon.ammo);
      assertTrue(weapon.flash.isSequence(1));
      weapon.targeter.update();
      assertEquals(16, weapon.targeter.sprite.posX);
      // One update at heading 256 moves 64 toward smaller y and leaves x alone.
      assertEquals(32 - 64, weapon.targeter.sprite.posY);
      // refused while the shot still travels, at no cost
      assertFalse(weapon.fire(new Point(0, 0), 0, 1500));
      assertEquals(98, weapon.ammo);
      weapon.reset();
      assertEquals(0, weapon.ammo);
      assertTrue(weapon.barrel.player.isSequence(0));
   }

   @Test
   public void noBulletsStopsTheFirstAndOnlyALimitedWeaponNeedsAmmo() {
      Weapon weapon = weapon(true);
      weapon.setBulletCount(0);
      assertEquals(0, weapon.bulletCount);
      // A count of zero still keeps one idle bullet, and only bulletCount reports zero.
      assertEquals(1, weapon.bullets.length);
      assertFalse(weapon.bullets[0].player.playing);
      assertTrue(weapon.fire(new Point(0, 0), 0, 1500));
      Weapon limited = weapon(false);
      // Only a limited weapon needs ammo; with none it refuses, and the count stays 0.
      assertFalse(limited.fire(new Point(0, 0), 0, 1500));
      assertEquals(0, limited.ammo);
   }

   @Test
   public void aMoverStepsToAPointThenPlaysItsLastSequenceAndStops() {
      Mover mover = new Mover("m", 0, 1, TRAVEL_AND_END, 50, 1000);
      // half the way at 50 percent: steps of 100
      assertTrue(mover.moveTo(new Point(0, 0), 0, new Point(400, 0), 300));
      assertFalse(mover.moveTo(new Point(0, 0), 0, new Point(9, 9), 300));
      mover.update();
      assertEquals(100, mover.sprite.posX);
      mover.update();
      assertEquals(200, mover.sprite.posX);
      // Arrival at 200, half of the 400 asked for, ends the move and switches to the last
      // sequence.
      assertFalse(mover.moving);
      assertTrue(mover.sprite.isLastSequence() && mover.sprite.playing);
      mover.update();
      mover.update();
      assertFalse(mover.sprite.playing);
   }

   @Test
   public void shortStepsDoubleAndFinishAppliesTheStepsLeft() {
      Mover mover = new Mover("m", 0, 1, TRAVEL_AND_END, 50, 1000);
      mover.moveTo(new Point(0, 0), 0, new Point(10, 10), 300);
      mover.update();
      assertEquals(4, mover.sprite.posX);
      // 290 left in steps of 5: 59 more
      mover.finish();
      // Counting the step already taken, 60 steps of 4 give 240.
      assertEquals(240, mover.sprite.posY);
      assertTrue(mover.sprite.isLastSequence() && mover.sprite.playing);
   }

   @Test
   public void aZeroLengthMoveEndsAtItsFirstUpdateOrFinish() {
      Mover mover = new Mover("m", 0, 1, TRAVEL_AND_END, 50, 1000);
      mover.moveTo(new Point(7, 7), 0, new Point(7, 7), 300);
      mover.finish();
      assertEquals(7, mover.sprite.posX);
      mover.moveTo(new Point(7, 7), 0, new Point(7, 7), 300);
      mover.update();
      assertFalse(mover.moving);
      // A finished zero-length move no longer blocks a new one.
      assertTrue(mover.moveTo(new Point(0, 0), 0, new Point(400, 0), 300));
   }

   @Test
   public void aHeadingPastTheRangeStopsAtTheRangeAndTheTimerEndsAMove() {
      Mover mover = new Mover("m", 0, 1, TRAVEL_AND_END, 50, 1000);
      assertTrue(mover.aimAt(new Point(0, 0), 0, 256, 2000));
      mover.finish();
      // The mover halts at -1024 on y even though 2000 was asked.
      assertEquals(-32 * 32, mover.sprite.posY);
      assertFalse(mover.sprite.playing);
      mover.aimAt(new Point(0, 0), 0, 0, 2000);
      mover.ticks = 5;
      mover.advance(3);
      assertFalse(mover.halted);
      // Five ticks less three leaves two, so only the second advance of three halts the mover.
      mover.advance(3);
      assertTrue(mover.halted && !mover.moving);
      assertTrue(mover.aimAt(new Point(0, 0), 0, 0, 2000));
   }
}
