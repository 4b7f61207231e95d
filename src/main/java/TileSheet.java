/**
 * palettes holds paletteCount arrays of colors. frameMap holds one color index per pixel, followed
 * by width, height and a flag byte.
 */
public class TileSheet {
   public short[][] palettes;
   public byte[] frameMap;
   int paletteCount;
   short[][] pixelRows = null;
   private short[] extraPixels = null;
   boolean dirty = false;

   /**
    * palettes and frameMap stay null; merge fills them in.
    */
   public TileSheet(int paletteCount) {
      this.paletteCount = paletteCount;
   }

   /**
    * Loading goes through a shared GameCanvas buffer, cleared before and after. If the load fails,
    * palettes and frameMap stay null.
    */
   public TileSheet(int index, int paletteCount) {
      this.paletteCount = paletteCount;
      GameCanvas.clearImageBuffer();
      if (GameCanvas.loadImageById(index, paletteCount)) {
         this.palettes = GameCanvas.getImagePalettes();
         this.frameMap = GameCanvas.getImagePixels();
         GameCanvas.clearImageBuffer();
      }

   }

   /**
    * Same as the id constructor, but loads by name; palettes and frameMap stay null when the load
    * fails.
    */
   public TileSheet(String name, int paletteCount) {
      this.paletteCount = paletteCount;
      GameCanvas.clearImageBuffer();
      if (GameCanvas.loadImageByName(name, paletteCount)) {
         this.palettes = GameCanvas.getImagePalettes();
         this.frameMap = GameCanvas.getImagePixels();
         GameCanvas.clearImageBuffer();
      }

   }

   private TileSheet() {
   }

   // the last three bytes of frameMap hold the width, the height and a flag byte
   public short[] getFrame(int palette) {
      int width = this.frameMap[this.frameMap.length - 3];
      int height = this.frameMap[this.frameMap.length - 2];
      byte flag = this.frameMap[this.frameMap.length - 1];
      // Sizes are stored as signed bytes, so 128 to 255 read back negative and are restored: -56
      // gives (-56 & 127) + 128 = 200.
      if (width < 0) {
         width = (width & 127) + 128;
      }

      if (height < 0) {
         height = (height & 127) + 128;
      }

      // Three extra slots at the end carry the width, height and flag, as in frameMap.
      short[] pixels = new short[width * height + 3];
      short[] colors = this.palettes[palette];

      for(int y = 0; y < height; ++y) {
         for(int x = 0; x < width; ++x) {
            int offset = y * width + x;
            // The index byte is used signed, so color indices must stay within 0 to 127 and below
            // the palette's length.
            pixels[offset] = colors[this.frameMap[offset]];
         }
      }

      // The cast back to byte stores 200 as -56, which matches the decoding above.
      pixels[pixels.length - 3] = (byte)width;
      pixels[pixels.length - 2] = (byte)height;
      pixels[pixels.length - 1] = flag;
      return pixels;
   }

   /**
    * Appends the overlay's colors after the base colors in each palette and remaps the overlay
    * pixels into that range. The size and flag come from base. overlay needs no more palettes and
    * no more pixels than base, and both need at least one palette.
    */
   public static TileSheet merge(TileSheet overlay, TileSheet base) {
      TileSheet merged = new TileSheet(base.paletteCount);
      byte width = base.frameMap[base.frameMap.length - 3];
      byte height = base.frameMap[base.frameMap.length - 2];
      byte flag = base.frameMap[base.frameMap.length - 1];
      short[][] colors = new short[base.paletteCount][base.palettes[0].length + overlay.palettes[0].length];

      for(int i = 0; i < base.paletteCount; ++i) {
         for(int j = 0; j < base.palettes[i].length; ++j) {
            colors[i][j] = base.palettes[i][j];
         }
      }

      for(int i = 0; i < overlay.paletteCount; ++i) {
         for(int j = 0; j < overlay.palettes[i].length; ++j) {
            colors[i][base.palettes[i].length + j] = overlay.palettes[i][j];
         }
      }

      merged.palettes = colors;
      // & 255 reads the size bytes as unsigned, so 200 stays 200.
      merged.frameMap = new byte[(width & 255) * (height & 255) + 3];

      for(int i = 0; i < base.frameMap.length - 3; ++i) {
         merged.frameMap[i] = base.frameMap[i];
      }

      int baseColorCount = base.palettes[0].length;

      // overlay pixels whose color is not transparent replace the base pixels
      for(int i = 0; i < overlay.frameMap.length - 3; ++i) {
         byte colorIndex = overlay.frameMap[i];
         // Transparency is judged by palette 0 alone: a pixel whose palette-0 color is 0 keeps the
         // base pixel in every palette.
         if (overlay.palettes[0][colorIndex] != 0) {
            // With 16 base colors, overlay index 3 becomes 19.
            merged.frameMap[i] = (byte)(baseColorCount + colorIndex);
         }
      }

      merged.frameMap[merged.frameMap.length - 3] = width;
      merged.frameMap[merged.frameMap.length - 2] = height;
      merged.frameMap[merged.frameMap.length - 1] = flag;
      return merged;
   }
}
