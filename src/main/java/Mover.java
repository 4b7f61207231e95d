/**
 * Moves an AnimationPlayer in fixed steps toward a point (moveTo) or along an aim angle (aimAt).
 * Both work out a per-call step, then prepare sets stepTicks to the step's length and splits the
 * time budget. Each update moves one step and subtracts stepTicks from timeLeft; when that runs
 * out, the sprite jumps to its last sequence if this was the final step, or stops playing. finish
 * applies all remaining steps at once. Once the last frame of the last sequence is reached, done
 * makes the next update stop playback.
 */
public class Mover {
   AnimationPlayer sprite;
   int ticks;
   protected int speed;
   int maxSpeed;
   boolean hasTarget;
   boolean turning;
   boolean halted;
   boolean moving;
   int scale;
   int range = 0;
   private int timeLeft = 0;
   int deltaX = 0;
   int deltaY = 0;
   private int stepTicks = 0;
   private boolean finalStep;
   private boolean done = false;

   public void setup(String name, int frameCount, int size, boolean[][][] flags, byte[][][] sequences, int maxSpeed, int speed, boolean hasTarget, boolean byIndex) {
      this.sprite = new AnimationPlayer(name, frameCount, size, flags, sequences, byIndex);
      this.maxSpeed = maxSpeed;
      // ticks starts equal to speed and counts down in advance.
      this.speed = this.ticks = speed;
      this.hasTarget = hasTarget;
      this.turning = true;
      this.halted = false;
   }

   void init() {}

   /**
    * Same countdown as the sprite classes' tick, using ticks; it sets halted and clears moving
    * when the count reaches zero.
    */
   public final void advance(int elapsed) {
      if (this.ticks > 0) {
         this.ticks -= elapsed;
         if (this.ticks <= 0) {
            this.sprite.setSequence(this.sprite.pingPongEnd);
            this.halted = true;
            this.moving = false;
         } else if (!this.sprite.isSequence(this.sprite.loopEnd)) {
            this.sprite.setSequence(this.sprite.loopEnd);
         }
      }

   }

   private Mover() {
      this.init();
   }

   public Mover copy() {
      Mover mover = new Mover();
      mover.done = this.done;
      mover.halted = this.halted;
      mover.deltaX = this.deltaX;
      mover.deltaY = this.deltaY;
      mover.timeLeft = this.timeLeft;
      mover.moving = this.moving;
      mover.range = this.range;
      mover.maxSpeed = this.maxSpeed;
      mover.hasTarget = this.hasTarget;
      mover.turning = this.turning;
      mover.sprite = this.sprite.copy();
      mover.stepTicks = this.stepTicks;
      mover.scale = this.scale;
      mover.finalStep = this.finalStep;
      return mover;
   }

   public Mover(String name, int frameCount, int size, byte[][][] sequences, int scale, int range) {
      this.setup(name, frameCount, size, null, sequences, 0, 0, false, true);
      // Playback stays off until prepare starts a move.
      this.sprite.playing = false;
      this.scale = scale;
      this.range = range;
      this.sprite.loopStart = 0;
      this.sprite.loopEnd = 1;
      this.sprite.pingPongEnd = 1;
      this.sprite.pingPongStart = 1;
   }

   /**
    * Refused while a move is running. The step is half the offset, scaled by scale percent: an
    * offset of 40 with scale 50 gives (40 >> 1) * 50 / 100 = 10.
    */
   public boolean moveTo(Point from, int angle, Point to, int duration) {
      if (this.moving) {
         return false;
      } else {
         this.sprite.setPosition(from, angle, 0);
         this.deltaX = to.x - this.sprite.posX;
         this.deltaY = to.y - this.sprite.posY;
         this.deltaX = (this.deltaX >> 1) * this.scale / 100;
         this.deltaY = (this.deltaY >> 1) * this.scale / 100;
         // Both components below 10, which includes any negative ones, are doubled: 6 and 4 become
         // 12 and 8.
         if (this.deltaX < 10 && this.deltaY < 10) {
            this.deltaX *= 2;
            this.deltaY *= 2;
         }

         this.prepare(duration);
         return true;
      }
   }

   private void prepare(int duration) {
      this.sprite.setSequence(this.sprite.loopStart);
      this.sprite.setFrameIndex(0);
      // A zero-length step makes stepTicks 0, and such a move ends at its first update or finish.
      this.stepTicks = GameCanvas.sqrt(this.deltaX * this.deltaX + this.deltaY * this.deltaY);
      this.sprite.playing = true;
      this.done = false;
      this.moving = true;
      // Example with stepTicks 10 and range 50: a duration of 100 leaves 90, which is above range,
      // so this is not the final step and timeLeft is cut to 50; a duration of 40 leaves 30, so
      // the final step is set and timeLeft stays 30.
      this.timeLeft = duration - this.stepTicks;
      this.finalStep = this.timeLeft <= this.range;
      if (!this.finalStep) {
         this.timeLeft = this.range;
      }

   }

   public boolean aimAt(Point from, int angle, int aimIndex, int duration) {
      if (this.moving) {
         return false;
      } else {
         // aimIndex picks an entry in a 1024-entry sine table, masked into range.
         this.sprite.setPosition(from, angle, aimIndex);
         // cosine is the sine table shifted by a quarter turn
         this.deltaX = (GameCanvas.sineTable[256 + this.sprite.aimIndex & 1023] >> 10) * this.scale / 100;
         // The + binds tighter than &, so the cosine index above is (256 + aimIndex) & 1023. The y
         // table value is negated before the shift by 10, and both components are then scaled by
         // scale percent.
         this.deltaY = (-GameCanvas.sineTable[this.sprite.aimIndex & 1023] >> 10) * this.scale / 100;
         this.prepare(duration);
         return true;
      }
   }

   public void update() {
      if (this.done) {
         this.sprite.playing = false;
      } else if (this.moving) {
         this.sprite.posX += this.deltaX;
         this.sprite.posY += this.deltaY;
         // With timeLeft 30 and stepTicks 10, three updates run before the move ends.
         this.timeLeft -= this.stepTicks;
         if (this.timeLeft <= 0 || this.stepTicks == 0) {
            this.moving = false;
            if (this.finalStep) {
               this.sprite.gotoLastSequence();
               this.sprite.setFrameIndex(0);
            } else {
               this.sprite.playing = false;
            }
         }
      } else if (this.sprite.isLastSequence() && this.sprite.isLastFrame()) {
         this.done = true;
      }

   }

   /**
    * Moves all remaining steps at once: timeLeft 25 and stepTicks 10 give 25 / 10 + 1 = 3 steps.
    * done is left unchanged.
    */
   public void finish() {
      int steps = this.stepTicks == 0 ? 0 : this.timeLeft / this.stepTicks + 1;
      this.sprite.posX += this.deltaX * steps;
      this.sprite.posY += this.deltaY * steps;
      this.moving = false;
      if (this.finalStep) {
         this.sprite.gotoLastSequence();
         this.sprite.setFrameIndex(0);
      } else {
         this.sprite.playing = false;
      }

   }
}
