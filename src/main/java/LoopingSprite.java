/**
 * Sprite whose constructor sets timer and time to 0 and all four sequence indices of its player to
 * 0, so tick changes nothing unless timer is set later. copy duplicates the flags and a copy of
 * the player.
 */
public class LoopingSprite {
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
      // initialTime keeps the starting value, while timer counts down in tick.
      this.initialTime = this.timer = time;
      this.looping = looping;
      this.running = true;
      this.finished = false;
   }

   void init() {
   }

   /**
    * Returns at once while timer is 0 or below; otherwise it counts down and, on reaching zero,
    * switches to pingPongEnd and sets finished.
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

   public LoopingSprite(String name, int frameCount, int size, byte[][][] sequences) {
      this.setup(name, frameCount, size, null, sequences, 0, 0, true, true);
      this.player.loopStart = 0;
      this.player.loopEnd = 0;
      this.player.pingPongEnd = 0;
      this.player.pingPongStart = 0;
   }

   private LoopingSprite() {
      this.init();
   }

   /**
    * timer and initialTime are not copied and stay 0 in the copy.
    */
   public LoopingSprite copy() {
      LoopingSprite sprite = new LoopingSprite();
      sprite.finished = this.finished;
      sprite.paused = this.paused;
      sprite.speed = this.speed;
      sprite.looping = this.looping;
      sprite.running = this.running;
      sprite.player = this.player.copy();
      return sprite;
   }
}
