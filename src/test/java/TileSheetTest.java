/*
 * Checks how TileSheet stores images: each palette maps pixel indices to colours, and a frame map
 * holds one index byte per pixel followed by width, height and one more byte. getFrame colours
 * each pixel through the chosen palette and copies the last three bytes unchanged, and merge folds
 * an overlay into a base. Animation players claim sheet indices from a shared static counter.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class TileSheetTest {

   @Test
   public void imagesLoadByNameAndByIndexAndPlayersTakeTheNextIndices() {
      TileSheet byName = new TileSheet("test", 2);
      assertArrayEquals(new short[] { 0, (short)0xFF00, (short)0xF0F0 }, byName.palettes[0]);
      assertArrayEquals(new short[] { 0, (short)0xF700, (short)0xF070 }, byName.palettes[1]);
      // Two pixels, width 2, height 1, then a trailing 7.
      assertArrayEquals(new byte[] { 1, 2, 2, 1, 7 }, byName.frameMap);
      AnimationPlayer.setPaletteCount(1);
      AnimationPlayer.instanceCount = 99;
      // With the count at 99, the player takes 99 and 100, leaving 101 for the next one.
      AnimationPlayer player = new AnimationPlayer("p", 2, 0, null, new byte[][][] { { { 1 } } }, true);
      assertEquals(101, AnimationPlayer.instanceCount);
      // there is no image 99
      assertNull(player.getFrames()[0].palettes);
      assertNull(player.getFrames()[0].frameMap);
      assertArrayEquals(new short[] { 0, (short)0xF888 }, player.currentFrame().palettes[0]);
      assertArrayEquals(new byte[] { 0, 1, 1, 2, 0 }, player.currentFrame().frameMap);
   }

   @Test
   public void framesColourEachPixelAndReadSizesUpTo255() {
      // Palette 1 turns pixels 1 and 2 into 0xF700 and 0xF070.
      assertArrayEquals(new short[] { (short)0xF700, (short)0xF070, 2, 1, 7 }, new TileSheet("test", 2).getFrame(1));
      TileSheet big = new TileSheet(1);
      big.palettes = new short[][] { { 0, 0x123 } };
      big.frameMap = new byte[200 * 130 + 3];
      big.frameMap[200 * 130 - 1] = 1;
      // As signed bytes, 200 and 130 are negative; the pixel count of 26000 only comes out if they
      // are read as unsigned.
      big.frameMap[200 * 130] = (byte)200;
      big.frameMap[200 * 130 + 1] = (byte)130;
      short[] pixels = big.getFrame(0);
      assertEquals(200 * 130 + 3, pixels.length);
      assertEquals(0x123, pixels[200 * 130 - 1]);
      assertEquals((byte)200, pixels[200 * 130]);
      assertEquals((byte)130, pixels[200 * 130 + 1]);
   }

   @Test
   public void mergeAppendsTheOverlayColoursAndPaintsItsOpaquePixels() {
      TileSheet base = new TileSheet(2);
      base.palettes = new short[][] { { 0, (short)0xF111 }, { 0, (short)0xF222 } };
      base.frameMap = new byte[] { 1, 0, 2, 1, 5 };
      TileSheet overlay = new TileSheet(1);
      overlay.palettes = new short[][] { { 0, (short)0xF00F } };
      overlay.frameMap = new byte[] { 0, 1, 2, 1, 0 };
      TileSheet merged = TileSheet.merge(overlay, base);
      assertArrayEquals(new short[] { 0, (short)0xF111, 0, (short)0xF00F }, merged.palettes[0]);
      assertArrayEquals(new short[] { 0, (short)0xF222, 0, 0 }, merged.palettes[1]);
      // Overlay pixel 1 becomes 3, offset by the base palette's two colours, while an overlay 0
      // leaves the base pixel.
      assertArrayEquals(new byte[] { 1, 3, 2, 1, 5 }, merged.frameMap);

      // Both sizes put a dimension above 127, so the merge must also read them as unsigned.
      for(int[] size : new int[][] { { 200, 1 }, { 130, 130 } }) {
         int pixels = size[0] * size[1];
         base.frameMap = new byte[pixels + 3];
         base.frameMap[pixels] = (byte)size[0];
         base.frameMap[pixels + 1] = (byte)size[1];
         overlay.frameMap = base.frameMap.clone();
         overlay.frameMap[pixels - 1] = 1;
         merged = TileSheet.merge(overlay, base);
         assertEquals(3, merged.frameMap[pixels - 1]);
         assertEquals((byte)size[0], merged.frameMap[pixels]);
         assertEquals((byte)size[1], merged.frameMap[pixels + 1]);
         assertEquals(pixels + 3, merged.getFrame(0).length);
      }
   }
}
