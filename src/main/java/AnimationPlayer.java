/**
 * Plays frames from a table of byte sequences, where frameData[sequence][row][step] names an index
 * into frames, a TileSheet array loaded from running global image ids. setSequence, setFrame and
 * setFrameIndex place the cursor. advance moves one step and, at a row's end, jumps from loopEnd
 * back to loopStart or from pingPongEnd to pingPongStart. currentFrame returns the sheet under the
 * cursor. The object also carries a position, angle and aim index used by movers, and the static
 * sortByPriority orders players through the shared registry array that quickSort and partition
 * both work on.
 */
public class AnimationPlayer {
   /**
    * Indexed by the bytes of currentSequence, so every byte in frameData must be below frameCount.
    */
   private TileSheet[] frames;
   private int frameIndex = 0;
   private int sequenceIndex = 0;
   private int size;
   public static final int modeOnce = 0;
   public static final int modeLoop = 1;
   public static final int modePingPong = 2;
   public static final int modeRandom = 3;
   boolean hasFlags;
   boolean[][][] solidFlags;
   /**
    * Three levels: sequence, then row (frameNumber), then step (frameIndex); sequenceFrames and
    * currentSequence cache the first two levels for the cursor.
    */
   private byte[][][] frameData;
   public int frameNumber = 0;
   private byte[][] sequenceFrames;
   private byte[] currentSequence;
   private int frameCountTotal;
   public boolean enabled = true;
   public int loopStart = 0;
   public int loopEnd = 0;
   public int pingPongEnd = 0;
   public int pingPongStart = 0;
   boolean playing = true;
   int sequenceMode;
   int unused1;
   byte priority;
   int aimIndex;
   int posX;
   int posY;
   int angle;
   int tmpIndex;
   int unusedFrames;
   /**
    * Each TileSheet built by any player takes the next id from this counter, so ids keep running
    * across players: a first player with 3 frames loads 0, 1 and 2, and the next one starts at 3.
    */
   public static int instanceCount = 0;
   /**
    * Read by the constructor for every sheet it loads, so setPaletteCount has to run before
    * players are built.
    */
   private static int paletteCount;
   /**
    * Working array shared by sortByPriority, quickSort and partition; it holds the last array
    * passed in.
    */
   private static AnimationPlayer[] registry;

   public AnimationPlayer(String name, int frameCount, int size, boolean[][][] flags, byte[][][] sequences, boolean byIndex) {
      this.frameCountTotal = frameCount;
      // A single-frame player starts disabled; reset later sets it to true regardless of frame
      // count.
      this.enabled = frameCount > 1;
      this.frames = new TileSheet[frameCount];

      for(int i = 0; i < frameCount; ++i) {
         // With frameCount 0 the loop never runs, so byIndex false only throws once there is at
         // least one frame.
         if (!byIndex) {
            throw new RuntimeException("load with string not supported");
         }

         this.frames[i] = new TileSheet(instanceCount, paletteCount);
         ++instanceCount;
      }

      this.size = size;
      this.frameData = sequences;
      this.solidFlags = flags;
      if (flags != null) {
         this.hasFlags = true;
      }

      // The cursor starts at sequence 0, row 0, so sequences needs at least one sequence holding
      // at least one row.
      this.sequenceFrames = this.frameData[this.sequenceIndex];
      this.currentSequence = this.sequenceFrames[this.frameNumber];
   }

   // scales the channels of every flagged 0x8000 color by the given percentages, clamped per channel
   public final void scale(int red, int green, int blue) {
      for(int i = 0; i < this.frames.length; ++i) {
         TileSheet sheet = this.frames[i];
         int length = sheet.palettes[0].length;
         // A new array starts at zero, so every color without the 0x8000 bit ends up 0 in the
         // scaled palette.
         short[][] colors = new short[sheet.paletteCount][length];

         for(int row = 0; row < sheet.paletteCount; ++row) {
            for(int col = 0; col < length; ++col) {
               short color = sheet.palettes[row][col];
               if ((color & 0x8000) > 0) {
                  // Each channel is scaled in place and then masked or clamped: red 0x800 at 150
                  // gives 0xC00, 0xC00 at 150 gives 0x1200 and is clamped to 0xF00, and 0x300 at
                  // 50 gives 0x180, which the mask cuts to 0x100.
                  int r = (color & 0xF00) * red / 100;
                  int g = (color & 0xF0) * green / 100;
                  int b = (color & 0xF) * blue / 100;
                  // 0xF000 sets the top four bits, flag included.
                  colors[row][col] = (short)(0xF000 | (r > 0xF00 ? 0xF00 : r & 0xF00) | (g > 0xF0 ? 0xF0 : g & 0xF0) | (b > 0xF ? 0xF : b & 0xF));
               }
            }
         }

         // The sheet objects are shared with every copy of this player, so the copies show the
         // scaled colors too.
         sheet.palettes = colors;
      }

   }

   private AnimationPlayer() {
   }

   public static final short[] shortsFromString(String text) {
      return GameCanvas.parseShorts(text);
   }

   public static final short[] shortsOfIndex(int index) {
      return GameCanvas.getShorts(index);
   }

   protected final void setFrames(TileSheet[] frames) {
      this.frames = frames;
   }

   protected final TileSheet[] getFrames() {
      return this.frames;
   }

   public final void setPosition(Point point, int angle, int aimIndex) {
      this.posX = point.x;
      this.posY = point.y;
      this.angle = angle;
      this.aimIndex = aimIndex;
   }

   public final void setPositionXY(int x, int y, int angle, int aimIndex) {
      this.posX = x;
      this.posY = y;
      this.angle = angle;
      this.aimIndex = aimIndex;
   }

   /**
    * The squares are summed as longs so that large offsets don't overflow int before
    * GameCanvas.sqrt gets them.
    */
   public final int distanceTo(int x, int y) {
      long dx = this.posX - x;
      long dy = this.posY - y;
      return GameCanvas.sqrt(dx * dx + dy * dy);
   }

   public static void setPaletteCount(int count) {
      paletteCount = count;
   }

   /**
    * An index past the last sequence only clears playing and leaves the cursor unchanged.
    * Otherwise the row number is kept if the new sequence has that many rows (else 0), and the
    * step always restarts at 0.
    */
   public final void setSequence(int sequence) {
      if (sequence >= this.frameData.length) {
         this.playing = false;
      } else {
           this.sequenceIndex = sequence;
           this.sequenceFrames = this.frameData[sequence];
           if (this.frameNumber >= this.sequenceFrames.length) {
              this.frameNumber = 0;
           }

           this.currentSequence = this.sequenceFrames[this.frameNumber];
           this.frameIndex = 0;
      }

   }

   public final void setFrameIndex(int index) {
      this.frameIndex = index;
   }

   /**
    * Picks a row within the current sequence and restarts it at step 0.
    */
   public final void setFrame(int frame) {
      this.frameNumber = frame;
      this.frameIndex = 0;
      this.currentSequence = this.sequenceFrames[frame];
   }

   public final boolean isSequence(int sequence) {
      return sequence == this.sequenceIndex;
   }

   public final boolean isLastFrame() {
      return this.frameIndex == this.currentSequence.length - 1;
   }

   public final boolean isLastSequence() {
      return this.sequenceIndex == this.frameData.length - 1;
   }

   public final void gotoLastSequence() {
      this.setSequence(this.frameData.length - 1);
   }

   /**
    * Example with loopStart 0, loopEnd 1 and three sequences: after the last step of a row in
    * sequence 1, the cursor moves to sequence 0. If loopEnd is the last sequence, the same row
    * simply starts over at step 0.
    */
   public final void advance() {
      ++this.frameIndex;
      if (this.frameIndex >= this.currentSequence.length) {
         this.frameIndex = 0;
         if (this.sequenceIndex == this.loopEnd) {
            if (this.loopEnd < this.frameData.length - 1) {
               this.setSequence(this.loopStart);
            }
         } else if (this.sequenceIndex == this.pingPongEnd && this.pingPongEnd <= this.frameData.length - 1) {
            this.setSequence(this.pingPongStart);
         }
      }

   }

   public final TileSheet currentFrame() {
      return this.frames[this.currentSequence[this.frameIndex]];
   }

   /**
    * Needs solidFlags, which is null unless flags were passed to the constructor (hasFlags).
    */
   public final boolean isFlagged() {
      return this.solidFlags[this.sequenceIndex][this.frameNumber][this.frameIndex];
   }

   /**
    * Counts the rows of the current sequence, not the frameCount given to the constructor.
    */
   public final int frameCount() {
      return this.sequenceFrames.length;
   }

   /**
    * setSequence(0) keeps the row number when sequence 0 has that many rows.
    */
   public final void reset() {
      this.setSequence(0);
      this.setFrameIndex(0);
      this.playing = true;
      this.enabled = true;
   }

   /**
    * The copy shares frames, frameData, solidFlags and the cached row arrays with this player;
    * tmpIndex and unusedFrames start at 0, and instanceCount is not touched.
    */
   public final AnimationPlayer copy() {
      AnimationPlayer player = new AnimationPlayer();
      player.frameNumber = this.frameNumber;
      player.sequenceFrames = this.sequenceFrames;
      player.currentSequence = this.currentSequence;
      player.hasFlags = this.hasFlags;
      player.solidFlags = this.solidFlags;
      player.pingPongEnd = this.pingPongEnd;
      player.pingPongStart = this.pingPongStart;
      player.loopEnd = this.loopEnd;
      player.loopStart = this.loopStart;
      player.aimIndex = this.aimIndex;
      player.frameIndex = this.frameIndex;
      player.sequenceIndex = this.sequenceIndex;
      player.playing = this.playing;
      player.frameData = this.frameData;
      player.frameCountTotal = this.frameCountTotal;
      player.size = this.size;
      player.frames = this.frames;
      player.sequenceMode = this.sequenceMode;
      player.posX = this.posX;
      player.unused1 = this.unused1;
      player.posY = this.posY;
      player.priority = this.priority;
      player.angle = this.angle;
      player.enabled = this.enabled;
      return player;
   }

   /**
    * Sorts the passed array in place by ascending priority and returns that same array. One scan
    * checks whether any neighbour is out of order, so an array that is already in order, empty, or
    * of length 1 is returned without sorting.
    */
   public static final AnimationPlayer[] sortByPriority(AnimationPlayer[] players) {
      registry = players;

      for(int i = 1; i < registry.length; ++i) {
         if (registry[i].priority < registry[i - 1].priority) {
            quickSort(0, registry.length - 1);
            return registry;
         }
      }

      return registry;
   }

   /**
    * partition returns the meeting index. When that index equals high, it is moved down by one so
    * that both recursive ranges are smaller than low..high.
    */
   private static final void quickSort(int low, int high) {
      if (low < high) {
         int pivot = partition(low, high);
         if (pivot == high) {
            --pivot;
         }

         quickSort(low, pivot);
         quickSort(pivot + 1, high);
      }

   }

   /**
    * Uses the first element's priority as the pivot, skips from the right past priorities at or
    * above it and from the left past those below it, swaps the pair where both scans stop, and
    * returns the index where the scans meet.
    */
   private static final int partition(int low, int high) {
      byte pivot = registry[low].priority;

      while(true) {
         while(low < high && registry[high].priority >= pivot) {
            --high;
         }

         while(low < high && registry[low].priority < pivot) {
            ++low;
         }

         if (low >= high) {
            return high;
         }

         AnimationPlayer swap = registry[low];
         registry[low] = registry[high];
         registry[high] = swap;
      }
   }
}
