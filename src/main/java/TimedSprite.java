/**
 * Sprite whose timer starts at 0 and whose player has all four sequence indices at 0, with speed,
 * looping and level set by the constructor. tick counts timer down only when it is above zero.
 * copy duplicates the fields and a copy of the player; reset clears finished and rewinds the
 * player.
 */
public class TimedSprite {
   AnimationPlayer player;
   int timer;
   protected int initialTime;
   int speed;
   boolean looping;
   boolean running;
   boolean finished;
   boolean paused;
   /**
    * Stored by the constructor and carried over by copy.
    */
   int level;

   public void setup(String name, int frameCount, int size, boolean[][][] flags, byte[][][] sequences, int speed, int time, boolean looping, boolean byIndex) {
      this.player = new AnimationPlayer(name, frameCount, size, flags, sequences, byIndex);
      this.speed = speed;
      // initialTime keeps the starting value, while tick counts timer down.
      this.initialTime = this.timer = time;
      this.looping = looping;
      this.running = true;
      this.finished = false;
   }

   void init() {
   }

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

   public TimedSprite(String name, int frameCount, int size, byte[][][] sequences, int speed, boolean looping, int level) {
      this.setup(name, frameCount, size, null, sequences, speed, 0, looping, true);
      this.player.loopStart = 0;
      this.player.loopEnd = 0;
      this.player.pingPongEnd = 0;
      this.player.pingPongStart = 0;
      this.level = level;
   }

   private TimedSprite() {
      this.init();
   }

   /**
    * initialTime and paused are not copied and keep their defaults.
    */
   public TimedSprite copy() {
      TimedSprite sprite = new TimedSprite();
      sprite.level = this.level;
      sprite.finished = this.finished;
      sprite.speed = this.speed;
      sprite.looping = this.looping;
      sprite.running = this.running;
      sprite.timer = this.timer;
      sprite.player = this.player.copy();
      return sprite;
   }

   /**
    * Unlike a restart, this doesn't restore timer, so a countdown that has run out stays at its
    * value.
    */
   public void reset() {
      this.finished = false;
      this.player.reset();
   }
}
