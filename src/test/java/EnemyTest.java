/*
 * Checks Enemy's state changes per type, its aiming and movement from the sine table, damage,
 * death and respawn, copying, and line of sight against the level map. The helper places each
 * enemy with setPositionXY before respawn, and positions are in the fixed-point units noted below.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class EnemyTest {

   // Positions are fixed point: 256 units make a map cell.
   private static Enemy enemy(int type, int x, int y) {
      // Four one-frame sequences give the damage and death sequences 1 and 2 something to switch
      // to. The 3 is the health respawn restores, and the three 100s leave the colours unscaled.
      Enemy enemy = new Enemy("e", (byte)0, (byte)1, null, new byte[][][] { { { 0 } }, { { 0 } }, { { 0 } }, { { 0 } } }, 0, 3, 30, type, 0, 100, 100, 100);
      enemy.body.setPositionXY(x, y, 0, 0);
      enemy.respawn();
      return enemy;
   }

   @Test
   public void anEnemyChasesAimsMovesDiesRespawnsAndCopies() {
      Enemy enemy = enemy(1, 0, 0);
      Point target = new Point(1000, -2000);
      enemy.update(target, target);
      assertEquals(Enemy.STATE_CHASE, enemy.state);
      enemy.update(target, target);
      enemy.update(target, target);
      // the target lies mostly above and a little right: an eighth of a turn
      assertEquals(128, enemy.body.aimIndex);
      enemy.move();
      // Either of two step sizes is accepted. At aim 128 the x and y moves are equal in size and
      // opposite in sign.
      assertTrue(enemy.body.posX == 13 || enemy.body.posX == 6);
      assertTrue(enemy.body.posY == -13 || enemy.body.posY == -7);
      enemy.takeDamage(1);
      assertTrue(enemy.body.isSequence(1) && !enemy.dead);
      enemy.takeDamage(5);
      assertTrue(enemy.dead && !enemy.moving && enemy.body.isSequence(2));
      // Health went 3 to 2 to -3. This hit on a dead enemy changes nothing, so damage after death
      // is ignored.
      enemy.takeDamage(1);
      assertEquals(-3, enemy.health);
      enemy.respawn();
      assertEquals(3, enemy.health);
      assertFalse(enemy.dead);
      Enemy copy = enemy.copy();
      assertEquals(enemy.body.posY, copy.body.posY);
      assertNotSame(enemy.body, copy.body);
   }

   @Test
   public void directionsWrapAndSetTheVelocityFromTheSineTable() {
      Enemy enemy = enemy(1, 0, 0);
      // Directions wrap to 0..1023: -768 and 1024 give 256, and 1100 gives 76.
      enemy.setDirection(-768);
      assertEquals(256, enemy.body.aimIndex);
      enemy.move();
      assertEquals(0, enemy.body.posX);
      assertTrue(enemy.body.posY == -19 || enemy.body.posY == -10);
      enemy.setDirection(1100);
      assertEquals(76, enemy.body.aimIndex);
   }

   @Test
   public void eachTypeChangesStateByItsOwnRule() {
      Point far = new Point(2000, 0);
      // Type 0 goes from idle to chase to walk on successive updates, and switches to attack once
      // its health is down to 1.
      Enemy first = enemy(0, 0, 0);
      first.state = Enemy.STATE_IDLE;
      first.update(far, far);
      assertEquals(Enemy.STATE_CHASE, first.state);
      first.update(far, far);
      assertEquals(Enemy.STATE_WALK, first.state);
      first.health = 1;
      first.update(far, far);
      assertEquals(Enemy.STATE_ATTACK, first.state);
      Enemy second = enemy(1, 0, 0);
      second.state = Enemy.STATE_IDLE;
      second.update(far, far);
      assertEquals(Enemy.STATE_CHASE, second.state);
      Enemy third = enemy(2, 0, 0);
      third.state = Enemy.STATE_IDLE;
      third.body.frameNumber = 2;
      // The same distance leaves type 2 idle while its body is on frame 2 but lets it chase on
      // frame 0. Distances 600 and 750 give chase, and 950 gives walk.
      third.update(new Point(600, 0), far);
      assertEquals(Enemy.STATE_IDLE, third.state);
      third.body.frameNumber = 0;
      third.update(new Point(600, 0), far);
      assertEquals(Enemy.STATE_CHASE, third.state);
      third.update(new Point(950, 0), far);
      assertEquals(Enemy.STATE_WALK, third.state);
      third.update(new Point(750, 0), far);
      assertEquals(Enemy.STATE_CHASE, third.state);
      // type 3 reloads in two ticks; a ready shot turns it away to attack
      Enemy fourth = enemy(3, 0, 0);
      Point close = new Point(72, 0);
      boolean ready = false;
      for (int i = 0; i < 4; ++i) {
         ready = fourth.update(close, close);
      }

      assertTrue(ready);
      assertEquals(Enemy.STATE_ATTACK, fourth.state);
      assertEquals(384, fourth.body.aimIndex);
   }

   @Test
   public void lineOfSightFollowsTheLevelMap() {
      // 384 is the middle of cell 1 and 2432 the middle of cell 9. The row between them is open,
      // the diagonal crosses a wall, and -100 >> 8 is -1, a cell off the map.
      Enemy enemy = enemy(2, 384, 384);
      assertFalse(enemy.isBlocked(new Point(2432, 384)));
      assertTrue(enemy.isBlocked(new Point(2432, 2432)));
      assertTrue(enemy.isBlocked(new Point(-100, 384)));
      enemy.body.setPositionXY(1408, 384, 0, 0);
      assertFalse(enemy.isBlocked(new Point(1408, 2432)));
   }

   @Test
   public void typeTwoThrowsAFireballOnlyPastAWall() {
      // a pillar stands in cell (4, 4)
      Enemy hidden = enemy(2, 1152, 968);
      Enemy copied = enemy(2, 1152, 968).copy();
      Enemy open = enemy(2, 1152, 968);
      Point behind = new Point(1152, 1330);
      Point beside = new Point(1408, 968);
      for (int i = 0; i < 21; ++i) {
         hidden.update(behind, behind);
         copied.update(behind, behind);
         open.update(beside, beside);
      }

      assertFalse(hidden.projectileWeapon.moving || copied.projectileWeapon.moving);
      // The fireball goes out on the twenty-second update, only when the pillar blocks the view,
      // and a copy keeps the same count.
      hidden.update(behind, behind);
      copied.update(behind, behind);
      open.update(beside, beside);
      assertTrue(hidden.projectileWeapon.moving && copied.projectileWeapon.moving);
      assertFalse(open.projectileWeapon.moving);
      assertNotSame(hidden.projectileWeapon, hidden.copy().projectileWeapon);
   }
}
