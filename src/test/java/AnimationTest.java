/*
 * Checks Animation's frame stepping, copying, distance and key sort, Pilot's percentage tint, and
 * Sprite's hue shift and palette restore. The static palette count and counter are set before
 * building, so frames carry one palette and the pilot starts from a known stored colour.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class AnimationTest {

   private static Animation keyed(int key) {
      Animation animation = new Animation("a", 0, 0, null, new byte[][][] { { { 0 } } }, true);
      animation.sortKey = (byte)key;
      return animation;
   }

   @Test
   public void anAnimationPlaysSortsMeasuresTintsAndReadsShortArrays() {
      Animation.setPaletteCount(1);
      Animation animation = new Animation("a", 2, 0, null, new byte[][][] { { { 0 } }, { { 1 } }, { { 0 } }, { { 1 } } }, true);
      Sprite[] frames = animation.getFrames();
      // Frame fields: finishing frame 1 returns to frame 0, frame 2 leads on to frame 3, and
      // selecting frame 4, past the last, stops the animation.
      animation.loopFrame = 1;
      animation.endFrame = 2;
      animation.nextFrame = 3;
      animation.selectFrame(1);
      assertSame(frames[1], animation.currentSprite());
      animation.advance();
      assertSame(frames[0], animation.currentSprite());
      animation.selectFrame(2);
      animation.advance();
      assertSame(frames[1], animation.currentSprite());
      animation.selectFrame(4);
      assertFalse(animation.running);
      // The reset acts on a copy, so the original stays stopped.
      animation.copy().reset();
      assertFalse(animation.running);
      animation.setState(3, 4, 0, 0);
      assertEquals(5, animation.distanceTo(0, 0));
      // a pilot tints 0x888 and 0x0F0 by red 150, green 50 and blue 250 percent, each clamped
      Animation.counter = 100;
      Pilot pilot = new Pilot("p", (byte)2, (byte)0, null, new byte[][][] { { { 0 } } }, 0, 5, 30, 0, 0, 150, 50, 250);
      assertArrayEquals(new short[] { 0, (short)0xFC4F }, pilot.animation.getFrames()[0].palettes[0]);
      // Green 0xF at 50 percent is 7.5 and becomes 7, so fractions are dropped rather than
      // rounded.
      assertArrayEquals(new short[] { 0, (short)0xF070 }, pilot.animation.getFrames()[1].palettes[0]);
      // Two zero keys are present. The sorted array must put a zero in slot 1 and the largest key,
      // 2, at the end.
      Animation[] sorted = Animation.sortByKey(new Animation[] { keyed(2), keyed(0), keyed(1), keyed(0) });
      assertEquals(0, sorted[1].sortKey);
      assertEquals(2, sorted[3].sortKey);
      assertArrayEquals(new short[] { 5, -2 }, Animation.loadShortResource(1));
      assertArrayEquals(new short[] { 0x1234 }, Animation.loadShorts("list"));
   }

   @Test
   public void aSpriteLoadsShiftsItsHueAndRestoresItsPalettes() {
      Sprite sprite = new Sprite("test", 2);
      short[][] loaded = sprite.palettes;
      // Two opaque pixels are followed by 2, 1 and 7, which fit a frame 2 pixels wide and 1 high.
      assertArrayEquals(new short[] { (short)0xFF00, (short)0xF0F0, 2, 1, 7 }, sprite.frameAt(0));
      sprite.prepare();
      short[][] shifted = sprite.palettes;
      assertArrayEquals(new short[] { 0, (short)0xF07F, (short)0xFF0D }, shifted[0]);
      assertArrayEquals(new short[] { 0, (short)0xF037, (short)0xF706 }, shifted[1]);
      // A second prepare leaves the same palette arrays in place, so the hue shift is applied only
      // once until restore.
      sprite.prepare();
      assertSame(shifted, sprite.palettes);
      sprite.restore();
      assertArrayEquals(loaded[0], sprite.palettes[0]);
      assertArrayEquals(loaded[1], sprite.palettes[1]);
      assertArrayEquals(new short[] { 0, (short)0xF888 }, new Sprite(100, 1).palettes[0]);
   }
}
