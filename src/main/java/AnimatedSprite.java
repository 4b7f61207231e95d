public class AnimatedSprite {
   AnimationPlayer player;
   int timer;
   protected int initialTime;
   int speed;
   boolean looping;
   boolean running;
   boolean finished;
   boolean paused;

   public void setup(String name, int frameCount, int size, boolean[][][] flags, byte[][][] sequences, int speed, int time, boolean looping, boolean byIndex) {
      this.player = new AnimationPlayer(name, frameCount, size, flags, sequences, byIndex);
      this.speed = speed;
      this.initialTime = this.timer = time;
      this.looping = looping;
      this.running = true;
      this.finished = false;
   }

   void init() {
   }

   /**
    * Counts the timer down by elapsed. While time remains it holds sequence loopEnd, which plays on
    * from the frame it reached; on reaching zero it switches to pingPongEnd and sets finished. A
    * timer already at zero or below leaves everything unchanged.
    */
   public final void tick(int elapsed) {
      if (this.timer > 0) {
         this.timer -= elapsed;
         if (this.timer <= 0) {
            this.player.setSequence(this.player.pingPongEnd);
            this.finished = true;
            this.paused = false;
         } else if (!this.player.isSequence(this.player.loopEnd)) {
            this.player.setSequence(this.player.loopEnd);
         }
      }

   }

   /**
    * Sequences 0 to 3 take the four roles. flags is null, so isFlagged must not be called on this
    * player.
    */
   public AnimatedSprite(String name, int frameCount, int size, byte[][][] sequences, int speed, int time) {
      this.setup(name, frameCount, size, null, sequences, speed, time, false, true);
      this.player.loopStart = 0;
      this.player.loopEnd = 1;
      this.player.pingPongEnd = 2;
      this.player.pingPongStart = 3;
   }

   private AnimatedSprite() {
      this.init();
   }

   /**
    * The copy shares frame and sequence arrays with the original through AnimationPlayer.copy.
    * paused keeps its default in the copy.
    */
   public AnimatedSprite copy() {
      AnimatedSprite sprite = new AnimatedSprite();
      sprite.finished = this.finished;
      sprite.speed = this.speed;
      sprite.looping = this.looping;
      sprite.running = this.running;
      sprite.timer = this.timer;
      sprite.initialTime = this.initialTime;
      sprite.player = this.player.copy();
      return sprite;
   }

   /**
    * Puts the timer back to its starting value and the player on sequence 0, frame 0.
    */
   public void restart() {
      this.finished = false;
      this.timer = this.initialTime;
      this.player.reset();
   }
}
