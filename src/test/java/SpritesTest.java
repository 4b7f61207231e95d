/*
 * Checks the timed sprite kinds: countdown by tick, the sequence each stage shows, copying,
 * restart and reset, plus Minion damage and respawn. ROLES gives four one-frame sequences so any
 * stage's sequence exists.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class SpritesTest {
   private static final byte[][][] ROLES = { { { 0 } }, { { 0 } }, { { 0 } }, { { 0 } } };

   @Test
   public void aTimedSpriteCountsDownCopiesAndRestarts() {
      AnimatedSprite sprite = new AnimatedSprite("s", 0, 1, new byte[][][] { { { 0 } }, { { 0, 0 } }, { { 0 } }, { { 0 } } }, 2, 10);
      // The timer goes 10 to 6 and the sprite moves to sequence 1. The next tick leaves 5, which
      // the copy keeps.
      sprite.tick(4);
      assertTrue(sprite.player.isSequence(1));
      // the held sequence plays on between ticks
      sprite.player.advance();
      sprite.tick(1);
      assertTrue(sprite.player.isLastFrame());
      AnimatedSprite copy = sprite.copy();
      // Five more ticks reach 0, which finishes the sprite on sequence 2 while the copy stays at
      // 5.
      sprite.tick(5);
      assertTrue(sprite.finished && sprite.player.isSequence(2));
      assertEquals(5, copy.timer);
      assertFalse(copy.finished);
      sprite.restart();
      assertEquals(10, sprite.timer);
      assertTrue(!sprite.finished && sprite.player.isSequence(0));
      copy.restart();
      assertEquals(10, copy.timer);
   }

   @Test
   public void spritesWithoutATimerIgnoreTicksAndResetKeepsTheTimer() {
      TimedSprite timed = new TimedSprite("t", 0, 1, ROLES, 1, true, 3);
      // A tick while the timer is not positive does nothing. After it is set to 2, the same tick
      // finishes the sprite.
      timed.tick(5);
      assertFalse(timed.finished);
      timed.timer = 2;
      timed.tick(5);
      assertTrue(timed.finished);
      // Reset clears finished but leaves the timer at -3 instead of restoring a count.
      timed.reset();
      assertFalse(timed.finished);
      assertEquals(-3, timed.timer);
      assertEquals(3, timed.copy().level);
      LoopingSprite looping = new LoopingSprite("l", 0, 1, ROLES);
      looping.timer = 4;
      assertEquals(0, looping.copy().timer);
      StaticSprite still = new StaticSprite("s", 0, 1, ROLES);
      still.timer = 1;
      // A static sprite finishes on its first tick to 0 and stays on sequence 0.
      still.tick(1);
      assertTrue(still.finished && still.player.isSequence(0));
   }

   @Test
   public void aMinionTakesDamageOnlyWhileAliveAndRespawns() {
      Minion minion = new Minion("m", 0, ROLES);
      minion.takeDamage(1);
      assertFalse(minion.dead);
      minion.health = 2;
      // Hits with hidden false do not kill here. Once hidden is set, a hit kills and clears
      // hidden.
      minion.takeDamage(1);
      assertFalse(minion.dead);
      minion.hidden = true;
      minion.takeDamage(1);
      assertTrue(minion.dead && !minion.hidden);
      minion.sprite.playing = false;
      minion.visible = true;
      // Respawn restarts the stopped sprite and clears visible.
      minion.respawn();
      assertTrue(minion.sprite.playing && !minion.visible);
   }
}
