/**
 * Drives a sprite animation from a frame table: each table row holds a sequence of sprite indices,
 * and advance steps through the current row's sequence. When a sequence ends, advance uses
 * startFrame, loopFrame, endFrame and nextFrame to pick the next row, and selectFrame stops the
 * animation once a row beyond the table is asked for. Callers set the position, angle and sortKey
 * fields, and sortByKey orders arrays of animations by sortKey in place through one shared static
 * array. copy makes a shallow copy that shares sprites and tables with the original.
 */
public class Animation {
    private Sprite[] frames;
    private int frameIndex = 0;
    private int frame = 0;
    private int offset;
    public static final int SEQ_START = 0;
    public static final int SEQ_LOOP = 1;
    public static final int SEQ_END = 2;
    public static final int SEQ_NEXT = 3;
    boolean hasFlags;
    boolean[][][] flags;
    private byte[][][] frameTable;
    private byte[] sequence;
    private int count;
    public boolean multi = true;
    public int startFrame = 0;
    public int loopFrame = 0;
    public int endFrame = 0;
    public int nextFrame = 0;
    boolean running = true;
    int tag;
    int group;
    byte sortKey;
    int angle;
    int targetX;
    int targetY;
    int unitIndex;
    int hue;
    int layer;
    /**
     * Raised once for every sprite slot any constructor creates, even when byIndex is false, and
     * used as the resource id of each loaded Sprite, so ids run consecutively across all
     * animations in construction order.
     */
    public static int counter = 0;
    /**
     * Palette count handed to every Sprite the constructor loads; set it with setPaletteCount
     * before building animations.
     */
    private static int paletteCount;

    public static void setPaletteCount(int count) {
        paletteCount = count;
    }

    // Main constructor: name, sprite count, offset, flags, frame table, byIndex.
    public Animation(String name, int count, int offset, boolean[][][] flags, byte[][][] frameTable, boolean byIndex) {
        this.count = count;
        // multi starts true only when there is more than one sprite.
        this.multi = count > 1;

        this.frames = new Sprite[count];

        for (int i = 0; i < count; i++) {
            // With byIndex false the slot stays null but counter still advances, so the next
            // animation's ids skip these positions.
            if (byIndex) {
                this.frames[i] = new Sprite(counter, paletteCount);
            }

            ++counter;
        }

        this.offset = offset;
        this.frameTable = frameTable;
        this.flags = flags;
        if (flags != null) {
            this.hasFlags = true;
        }

        // Starts on sequence 0 of row 0, so frameTable needs at least one row holding one
        // sequence.
        this.sequence = frameTable[this.frame][0];
    }

    // Scales every flagged colour of the frames' palettes by the red, green and blue
    // percentages, each channel clamped, as AnimationPlayer.scale does.
    public final void scale(int red, int green, int blue) {
        for (int i = 0; i < this.frames.length; i++) {
            Sprite sprite = this.frames[i];
            int length = sprite.palettes[0].length;
            // Entries without the 0x8000 bit are never written here, so they hold 0 in the new
            // palettes.
            short[][] colors = new short[sprite.paletteCount][length];

            for (int row = 0; row < sprite.paletteCount; row++) {
                for (int col = 0; col < length; col++) {
                    short color = sprite.palettes[row][col];
                    if ((color & 0x8000) != 0) {
                        // Each channel keeps its bit position, and the mask drops bits below the
                        // nibble; for example red 0x700 at 150 gives 0xA80, masked to 0xA00, while
                        // anything above 0xF00 is clamped to 0xF00.
                        int r = (color & 0xF00) * red / 100;
                        int g = (color & 0xF0) * green / 100;
                        int b = (color & 0xF) * blue / 100;
                        colors[row][col] = (short) (0xF000 | (r > 0xF00 ? 0xF00 : r & 0xF00) | (g > 0xF0 ? 0xF0 : g & 0xF0) | (b > 0xF ? 0xF : b & 0xF));
                    }
                }
            }

            // Sprites are shared by copies of this animation, so the new palettes show in every
            // copy.
            sprite.palettes = colors;
        }
    }

    private Animation() {
    }

    public static final short[] loadShorts(String name) {
        return GameCanvas.parseShorts(name);
    }

    public static final short[] loadShortResource(int id) {
        return GameCanvas.getShorts(id);
    }

    public final Sprite[] getFrames() {
        return this.frames;
    }

    public final void setPosition(Point pos, int idx, int dir) {
        this.targetX = pos.x;
        this.targetY = pos.y;
        this.unitIndex = idx;
        this.angle = dir;
    }

    public final void setState(int tx, int ty, int idx, int dir) {
        this.targetX = tx;
        this.targetY = ty;
        this.unitIndex = idx;
        this.angle = dir;
    }

    public final int distanceTo(int x, int y) {
        // Squares are taken as longs so that large offsets cannot overflow int before
        // GameCanvas.sqrt.
        long dx = this.targetX - x;
        long dy = this.targetY - y;
        return GameCanvas.sqrt(dx * dx + dy * dy);
    }

    public final void selectFrame(int f) {
        // A row past the table stops the animation and leaves frame, sequence and frameIndex
        // unchanged.
        if (f >= this.frameTable.length) {
            this.running = false;
        } else {
            this.frame = f;
            this.sequence = this.frameTable[f][0];
            this.frameIndex = 0;
        }
    }

    public final void setFrameIndex(int idx) {
        this.frameIndex = idx;
    }

    public final boolean isFrame(int f) {
        return f == this.frame;
    }

    public final void advance() {
        ++this.frameIndex;
        // Only the last step of a sequence can change the row: loopFrame returns to startFrame
        // unless loopFrame is the last row, and endFrame moves to nextFrame. With Pilot's rows 0
        // to 3, row 1 goes back to row 0, and row 2 goes to row 3, which stops the animation when
        // the table has only three rows. Any other row simply repeats, and loopFrame wins when it
        // equals endFrame.
        if (this.frameIndex >= this.sequence.length) {
            this.frameIndex = 0;
            if (this.frame == this.loopFrame) {
                if (this.loopFrame < this.frameTable.length - 1) {
                    this.selectFrame(this.startFrame);
                }
            } else if (this.frame == this.endFrame && this.endFrame <= this.frameTable.length - 1) {
                this.selectFrame(this.nextFrame);
            }
        }
    }

    public final Sprite currentSprite() {
        // The sequence byte is the sprite index, so every entry must lie within 0 to frames.length
        // - 1.
        return this.frames[this.sequence[this.frameIndex]];
    }

    public final boolean currentFlag() {
        // Needs a non-null flags array; hasFlags records whether one was given.
        return this.flags[this.frame][0][this.frameIndex];
    }

    public final void reset() {
        // selectFrame already zeroes the index, and running and multi are set true regardless of
        // their earlier values.
        this.selectFrame(0);
        this.setFrameIndex(0);
        this.running = true;
        this.multi = true;
    }

    public final Animation copy() {
        // Arrays and sprites are shared rather than duplicated, and hue and layer are not copied,
        // so they start at 0.
        Animation result = new Animation();
        result.sequence = this.sequence;
        result.hasFlags = this.hasFlags;
        result.flags = this.flags;
        result.endFrame = this.endFrame;
        result.nextFrame = this.nextFrame;
        result.loopFrame = this.loopFrame;
        result.startFrame = this.startFrame;
        result.angle = this.angle;
        result.frameIndex = this.frameIndex;
        result.frame = this.frame;
        result.running = this.running;
        result.frameTable = this.frameTable;
        result.count = this.count;
        result.offset = this.offset;
        result.frames = this.frames;
        result.tag = this.tag;
        result.targetX = this.targetX;
        result.group = this.group;
        result.targetY = this.targetY;
        result.sortKey = this.sortKey;
        result.unitIndex = this.unitIndex;
        result.multi = this.multi;
        return result;
    }

    /**
     * Holds the array being sorted so that the recursive helpers need no array parameter; it keeps
     * that reference after the sort.
     */
    private static Animation[] sortArray;

    public static final Animation[] sortByKey(Animation[] array) {
        sortArray = array;

        boolean sorted = true;

        // A single pass over the keys skips the quicksort when they are already in non-decreasing
        // order, so empty and one-element arrays come back unchanged.
        for (int i = 1; i < sortArray.length; i++) {
            if (sortArray[i].sortKey < sortArray[i - 1].sortKey) {
                sorted = false;
                break;
            }
        }

        if (!sorted) {
            quickSort(0, sortArray.length - 1);
        }

        return sortArray;
    }

    private static final void quickSort(int lo, int hi) {
        if (lo < hi) {
            int mid = partition(lo, hi);
            // When partition returns hi, recursing on lo to hi would repeat the same range
            // forever, so the split point is moved down by one.
            if (mid == hi) {
                mid--;
            }
            quickSort(lo, mid);
            quickSort(mid + 1, hi);
        }
    }

    private static final int partition(int lo, int hi) {
        // Keys are signed bytes. Trace for keys 3, 1, 2: the pivot is 3, the first and last
        // entries swap to give 2, 1, 3, the scans meet at 1, and the split point is 1.
        byte pivot = sortArray[lo].sortKey;

        while (true) {
            while (lo < hi && sortArray[hi].sortKey >= pivot) {
                hi--;
            }

            while (lo < hi && sortArray[lo].sortKey < pivot) {
                lo++;
            }

            if (lo >= hi) {
                return hi;
            }

            Animation tmp = sortArray[lo];
            sortArray[lo] = sortArray[hi];
            sortArray[hi] = tmp;
        }
    }
}
