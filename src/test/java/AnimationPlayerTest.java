/*
 * Checks AnimationPlayer's playback, its draw-order sort, short-array reading and distance, and
 * the palette scaling that Enemy and Minion apply. Most cases build players with the helper below.
 * The colour case sets the static instanceCount to 100 before each object, so both start from the
 * stored colour 0x888 that the unscaled minion's palette shows. The palette count is set to one,
 * so each frame holds one palette and index 0 is the one checked.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class AnimationPlayerTest {

   /**
    * Gives a player with two one-frame sequences, so a second sequence exists to move into, and
    * sets its priority directly for the sort cases.
    */
   private static AnimationPlayer player(int priority) {
      AnimationPlayer player = new AnimationPlayer("p", 0, 0, null, new byte[][][] { { { 0 } }, { { 0 } } }, true);
      player.priority = (byte)priority;
      return player;
   }

   @Test
   public void enemiesScaleTheirColoursByPercentAndMinionsByShifts() {
      AnimationPlayer.setPaletteCount(1);
      AnimationPlayer.instanceCount = 100;
      Enemy enemy = new Enemy("e", (byte)1, (byte)1, null, new byte[][][] { { { 0 } } }, 0, 3, 30, 0, 0, 150, 50, 250);
      // 0x888: red to 0xC00, green to 0x40, blue clamped to 0xF
      assertArrayEquals(new short[] { 0, (short)0xFC4F }, enemy.body.currentFrame().palettes[0]);
      AnimationPlayer.instanceCount = 100;
      Minion minion = new Minion("m", 1, new byte[][][] { { { 0 } } });
      // Each channel of 0x888 moves left by 1, 0 and 3 bits and is capped at 0xF: 16 becomes 0xF,
      // 8 stays 8, and 64 becomes 0xF, giving 0xF8F behind the opaque alpha nibble.
      Minion scaled = minion.scaleColors(1, 0, 3);
      assertArrayEquals(new short[] { 0, (short)0xFF8F }, scaled.sprite.currentFrame().palettes[0]);
      // The source minion keeps 0x888, so scaleColors leaves the original's palette as it was and
      // puts the result in the returned minion.
      assertArrayEquals(new short[] { 0, (short)0xF888 }, minion.sprite.currentFrame().palettes[0]);
   }

   @Test
   public void playbackWalksFramesLoopsPingPongsCopiesAndResets() {
      // Sequence 0 has two rows and the other sequences have one, and flags mark which frames
      // count as flagged.
      byte[][][] sequences = { { { 0, 1 }, { 1 } }, { { 1 } }, { { 0, 0 } }, { { 1 } } };
      boolean[][][] flags = { { { false, true }, { true } }, { { false } }, { { true, false } }, { { true } } };
      AnimationPlayer.instanceCount = 1000;
      AnimationPlayer player = new AnimationPlayer("p", 2, 0, flags, sequences, true);
      TileSheet[] frames = player.getFrames();
      player.loopEnd = 1;
      player.pingPongEnd = 2;
      player.pingPongStart = 3;
      assertSame(frames[0], player.currentFrame());
      // Row 0 of sequence 0 lists frames 0 then 1, so one advance reaches its second and last
      // entry, which its flag marks.
      player.advance();
      assertSame(frames[1], player.currentFrame());
      assertTrue(player.isLastFrame() && player.isFlagged());
      player.setFrame(1);
      assertEquals(2, player.frameCount());
      // sequence 1 has no row 1, so the frame number falls back to 0
      player.setSequence(1);
      assertEquals(0, player.frameNumber);
      // With loopEnd at 1, finishing sequence 1 sends playback back to sequence 0. Later, two
      // advances through sequence 2 end on sequence 3, the last.
      player.advance();
      assertTrue(player.isSequence(0));
      player.setSequence(2);
      player.advance();
      player.advance();
      assertTrue(player.isSequence(3) && player.isLastSequence());
      AnimationPlayer copy = player.copy();
      // Resetting the copy moves only the copy back to sequence 0, while both still share the same
      // frames array.
      copy.reset();
      assertTrue(copy.isSequence(0) && player.isSequence(3));
      assertSame(frames, copy.getFrames());
   }

   @Test
   public void aSequencePastTheLastStopsPlaybackAndALastLoopRepeats() {
      AnimationPlayer player = player(0);
      player.loopEnd = 1;
      // The last sequence repeats on advance. Asking for a sequence past it stops playback and
      // keeps the old sequence.
      player.setSequence(1);
      player.advance();
      assertTrue(player.isSequence(1));
      player.setSequence(2);
      assertFalse(player.playing);
      assertTrue(player.isSequence(1));
   }

   @Test
   public void drawOrderSortsByPriorityInPlace() {
      AnimationPlayer[] players = { player(3), player(1), player(2) };
      AnimationPlayer low = players[1];
      // The same array comes back, reordered in place, so the caller's reference stays valid, as
      // GameCanvas relies on.
      assertSame(players, AnimationPlayer.sortByPriority(players));
      assertSame(low, players[0]);
      assertEquals(2, players[1].priority);
      assertEquals(3, players[2].priority);
   }

   @Test
   public void equalPrioritiesStillSort() {
      // Repeated priorities are present. Only a non-decreasing order is checked, not whether equal
      // entries keep their order.
      int[] priorities = { 2, 2, 1, 3, 1, 0, 2 };
      AnimationPlayer[] players = new AnimationPlayer[priorities.length];
      for (int i = 0; i < players.length; ++i) {
         players[i] = player(priorities[i]);
      }

      AnimationPlayer.sortByPriority(players);
      for (int i = 1; i < players.length; ++i) {
         assertTrue(players[i - 1].priority <= players[i].priority);
      }
   }

   @Test
   public void shortArraysComeFromNumberedAndNamedResources() {
      assertArrayEquals(new short[] { 5, -2 }, AnimationPlayer.shortsOfIndex(1));
      assertArrayEquals(new short[] { 0x1234 }, AnimationPlayer.shortsFromString("list"));
   }

   @Test
   public void distancesAreSquareRootsRoundedDown() {
      AnimationPlayer player = player(0);
      assertEquals(5, player.distanceTo(3, 4));
      assertEquals(2, player.distanceTo(2, 2));
      assertEquals(2000000000, player.distanceTo(-2000000000, 0));
      assertEquals(1999999999, player.distanceTo(-1999999999, 1));
   }
}
