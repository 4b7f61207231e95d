/**
 * Holds palettes, which are rows of packed 16-bit colours with four bits per channel, and a pixel
 * index map whose last three bytes are width, height and a type byte. Loading goes through
 * GameCanvas's image buffer, which is cleared before loading and again after a successful load.
 * frameAt expands the index map through one palette. prepare swaps in hue-shifted fade palettes
 * built from row 0 and caches that row, and restore rebuilds the fades from the cache.
 */
public class Sprite {
    public short[][] palettes;
    public byte[] frameMap;
    int paletteCount;
    private short[] cachedColors = null;
    private boolean built = false;

    public Sprite(int paletteCount) {
        this.paletteCount = paletteCount;
    }

    // Core constructor: loads the palettes and pixel data of a resource.
    public Sprite(int resId, int paletteCount) {
        this.paletteCount = paletteCount;
        GameCanvas.clearImageBuffer();

        // On a failed load palettes and frameMap stay null.
        if (GameCanvas.loadImageById(resId, paletteCount)) {
            this.palettes = GameCanvas.getImagePalettes();
            this.frameMap = GameCanvas.getImagePixels();
            GameCanvas.clearImageBuffer();
        }
    }

    public Sprite(String name, int paletteCount) {
        this.paletteCount = paletteCount;
        GameCanvas.clearImageBuffer();

        if (GameCanvas.loadImageByName(name, paletteCount)) {
            this.palettes = GameCanvas.getImagePalettes();
            this.frameMap = GameCanvas.getImagePixels();
            GameCanvas.clearImageBuffer();
        }
    }

    private Sprite() {
    }

    public short[] frameAt(int idx) {
        // Width and height are read as unsigned bytes, so a stored -56 becomes (-56 & 0x7F) + 128
        // = 200.
        int w = this.frameMap[this.frameMap.length - 3];
        int h = this.frameMap[this.frameMap.length - 2];
        byte type = this.frameMap[this.frameMap.length - 1];

        if (w < 0) {
            w = (w & 0x7F) + 128;
        }

        if (h < 0) {
            h = (h & 0x7F) + 128;
        }

        // The result mirrors the map's layout: w times h colours followed by width, height and
        // type.
        short[] result = new short[w * h + 3];
        short[] pal = this.palettes[idx];

        for (int row = 0; row < h; ++row) {
            for (int col = 0; col < w; ++col) {
                int pos = row * w + col;
                result[pos] = pal[this.frameMap[pos]];
            }
        }

        // Casting back to byte stores widths above 127 as negative values, in the same encoding as
        // the source map.
        result[result.length - 3] = (byte)w;
        result[result.length - 2] = (byte)h;
        result[result.length - 1] = type;
        return result;
    }

    // Helpers: packed 4-bit-per-channel short <-> RGB components, and RGB <-> HSV.
    private static int[] unpackColor(short packed) {
        // Scales each 0 to 15 nibble to 0 to 255, for example 8 becomes 136; packColor reverses
        // this with truncation, and 136 maps back to 8.
        int r = 255 * ((packed & 3840) >> 8) / 15;
        int g = 255 * ((packed & 240) >> 4) / 15;
        int b = 255 * (packed & 15) / 15;
        return new int[]{r, g, b};
    }

    private static short packColor(int[] rgb) {
        // 61440 is 0xF000, so every packed colour gets its top nibble set.
        return (short) (61440
                | (rgb[0] * 15 / 255 << 8 & 3840)
                | (rgb[1] * 15 / 255 << 4 & 240)
                | (rgb[2] * 15 / 255 & 15));
    }

    private static int[] rgbToHsv(int[] rgbIn) {
        int[] result = new int[3];
        int r = rgbIn[0];
        int g = rgbIn[1];
        int b = rgbIn[2];

        int max = r > g ? r : g;
        if (b > max) {
            max = b;
        }
        int min = r < g ? r : g;
        if (b < min) {
            min = b;
        }
        int val = max;
        int sat;
        if (max != 0) {
            // Returns hue in degrees, with saturation and value in percent. Pure red (255,0,0)
            // gives hRaw 0 and {0,100,100}, and pure green gives hRaw 720, which is hue 120.
            sat = 255 * (max - min) / max;
        } else {
            sat = 0;
        }

        int hue;
        if (sat == 0) {
            hue = 0;
        } else {
            int rDelta = 255 * (max - r);
            int gDelta = 255 * (max - g);
            int bDelta = 255 * (max - b);
            int hRaw;
            if (r == max) {
                hRaw = (bDelta - gDelta) / (max - min);
            } else if (g == max) {
                hRaw = 720 + (rDelta - bDelta) / (max - min);
            } else {
                hRaw = 1440 + (gDelta - rDelta) / (max - min);
            }
            hue = hRaw / 6;
            if (hue < 0) {
                hue += 360;
            }
        }
        result[0] = hue;
        result[1] = sat * 100 / 255;
        result[2] = val * 100 / 255;
        return result;
    }

    private static int[] hsvToRgb(int[] hsvIn) {
        int h = hsvIn[0];
        int s = hsvIn[1];
        int v = hsvIn[2];
        int rOut = 0;
        int gOut = 0;
        int bOut = 0;
        if (s == 0) {
            int gray = v * 255 / 100;
            bOut = gray;
            gOut = gray;
            rOut = gray;
        } else {
            // Trace for {0,100,100}: seg 0, p 0, q 100 and t 0 give red 255, green 0 and blue 0,
            // so pure red comes back unchanged.
            int seg = h / 60;
            int seg6 = h * 100 / 360;
            int p = v * (100 - s) / 100;
            int q = v * (100 - s * seg6 / 1000) / 100;
            int t = v * (100 - s * (1000 - seg6) / 1000) * 2;
            switch (seg) {
                case 0:
                    rOut = 255 * v / 100;
                    gOut = t * 255 / 10000;
                    bOut = p * 255 / 100;
                    break;
                case 1:
                    rOut = q * 255 / 200;
                    gOut = 255 * v / 100;
                    bOut = p * 255 / 100;
                    break;
                case 2:
                    rOut = p * 255 / 100;
                    gOut = 255 * v / 100;
                    bOut = t * 255 / 10000;
                    break;
                case 3:
                    rOut = p * 255 / 100;
                    gOut = q * 255 / 200;
                    bOut = 255 * v / 100;
                    break;
                case 4:
                    rOut = t * 255 / 10000;
                    gOut = p * 255 / 100;
                    bOut = 255 * v / 100;
                    break;
                case 5:
                    rOut = 255 * v / 100;
                    gOut = p * 255 / 100;
                    bOut = q * 255 / 100;
            }
        }
        return new int[]{rOut, gOut, bOut};
    }

    public void restore() {
        // Does nothing unless prepare ran. The fades are rebuilt from the cached row 0 rather than
        // from the other loaded rows, and clearing built lets prepare run again.
        if (!this.built) {
            return;
        }
        this.buildPalette(this.cachedColors);
        this.built = false;
    }

    // Shifts the hue of every non-transparent colour by 160 degrees.
    public void prepare() {
        // The built flag makes repeated calls do nothing until restore.
        if (this.built) {
            return;
        }
        this.built = true;
        this.cachedColors = new short[this.palettes[0].length];

        for (int i = 0; i < this.palettes[0].length; i++) {
            this.cachedColors[i] = this.palettes[0][i];
        }

        short[] transformed = new short[this.cachedColors.length];

        for (int i = 0; i < this.cachedColors.length; i++) {
            // Colour 0 is kept as is, since buildPalette treats 0 as transparent.
            if (this.cachedColors[i] == 0) {
                transformed[i] = this.cachedColors[i];
            } else {
                int[] hsv = rgbToHsv(unpackColor(this.cachedColors[i]));
                hsv[0] -= 160;
                if (hsv[0] < 0) {
                    hsv[0] += 360;
                }
                transformed[i] = packColor(hsvToRgb(hsv));
            }
        }

        this.buildPalette(transformed);
    }

    // Builds one progressively darker copy of the palette per fade level.
    private void buildPalette(short[] base) {
        this.palettes = null;
        int colorCount = base.length;
        short[][] result = new short[this.paletteCount][colorCount];

        // Row 0 has full brightness, level equal to paletteCount, and the last row has level 1.
        // 3855 is 0xF0F, covering red and blue together, and 240 is 0xF0, covering green. With
        // paletteCount 4, 0xF888 stays 0xF888 in row 0 and becomes 0xF444 in row 2, where level is
        // 2.
        for (int level = this.paletteCount; level > 0; --level) {
            for (int i = 0; i < colorCount; i++) {
                short value = base[i];
                if (value == 0) {
                    result[this.paletteCount - level][i] = 0;
                } else {
                    result[this.paletteCount - level][i] = (short)
                            (61440
                                    | (value & 3855) * level / this.paletteCount & 3855
                                    | (value & 240) * level / this.paletteCount & 240);
                }
            }
        }

        this.palettes = result;
    }
}
