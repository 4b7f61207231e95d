/**
 * Runs one enemy: an AnimationPlayer body with health, a velocity worked out from a 1024-step
 * heading, and a state machine per type that each update call moves one step. The constructor or
 * init sets up the body and the timing for the type. setDirection turns a heading into velocityX
 * and velocityY, and move adds them to the body only while moving is set. update measures the
 * distance to the target, changes state, and calls tryFire and aimAt; it returns true on a tick
 * when a close-range shot is ready. Type 2 also throws its own Mover through fireProjectile, and
 * copy builds a separate duplicate, including body and projectile.
 */
public class Enemy {
    AnimationPlayer body;
    int health;
    protected int maxHealth;
    int detectRange;
    boolean visible;
    boolean spawned;
    boolean dead;
    boolean moving;
    private int velocityX = 0;
    private int velocityY = 0;
    private int speed = 30;
    private int reloadTime = 6;
    /**
     * tryFire shoots only while targetDistance is below aggroThreshold, and update stops the enemy
     * once targetDistance is at most chaseThreshold, so the stop distance of 70 sits just inside
     * the shot distance of 75.
     */
    private int aggroThreshold = 75;
    private int chaseThreshold = 70;
    /**
     * cooldown and turnTimer both count down once per tryFire call; see tryFire for how they
     * reload.
     */
    private int cooldown;
    private int turnTimer;
    int score;
    private static final int DEFAULT_SCORE = 1000;
    /**
     * Cached by update so that tryFire and the type-2 fireball check all use the distance measured
     * on this tick.
     */
    private int targetDistance = 0;
    public Mover projectileWeapon;
    boolean hasProjectile;
    public static final int STATE_IDLE = 0;
    public static final int STATE_WALK = 1;
    public static final int STATE_CHASE = 2;
    public static final int STATE_ATTACK = 3;
    public static final int MODE_PASSIVE = 0;
    public static final int MODE_PATROL = 1;
    public static final int MODE_AGGRESSIVE = 2;
    public static final int MODE_FLEE = 3;
    public int state;
    public int type;
    /**
     * Counts down only in type-2 chase; only type 2 sets fireballInterval (to 20), so other types
     * keep 0.
     */
    private int fireballCooldown;
    private int fireballInterval;
    /**
     * Scratch points reused by fireProjectile so a throw allocates no Point; a copy gets its own
     * pair from these initializers.
     */
    private Point ownPos = new Point(0, 0);
    private Point aimPos = new Point(0, 0);
    /**
     * Each entry is the matching turnAngles entry plus 512, wrapped to 1024, so for one octant
     * from aimAt the two tables give opposite headings.
     */
    private final int[] angleOffsets = { 512, 640, 768, 896, 0, 128, 256, 384 };
    private final int[] turnAngles = { 0, 128, 256, 384, 512, 640, 768, 896 };

    /**
     * Health starts at maxHp, with spawned true and dead false; state, speed and velocity are left
     * to the caller, as the constructor shows.
     */
    public void init(String name, int frameCount, int size, boolean[][][] solid, byte[][][] data, int detect, int maxHp, boolean visible, boolean byIndex) {
        this.body = new AnimationPlayer(name, frameCount, size, solid, data, byIndex);
        this.detectRange = detect;
        this.maxHealth = maxHp;
        this.health = maxHp;
        this.visible = visible;
        this.spawned = true;
        this.dead = false;
    }
    
    void setup() {}

    /**
     * Does nothing once health is 0 or below, so a dead enemy cannot restart its death sequence.
     * loopEnd and pingPongEnd serve as sequence numbers; with the constructor's values a hit plays
     * sequence 1 and the killing hit plays 2 (health 3, amount 5 gives -2 and dead).
     */
    public final void takeDamage(int amount) {
        if (this.health > 0) {
            this.health -= amount;
            if (this.health <= 0) {
                this.body.setSequence(this.body.pingPongEnd);
                this.dead = true;
                this.moving = false;
            } else {
                this.body.setSequence(this.body.loopEnd);
            }
        }
    }

    public Enemy(String name, byte frameCount, byte size, boolean[][][] solid, byte[][][] data, int detect, int maxHp, int speed, int type, int y, int red, int green, int blue) {
        this.init(name, frameCount, size, solid, data, detect, maxHp, false, true);

        // With 100 on all three channels the colours stay as they are, so scale runs only when a
        // channel differs.
        if (red != 100 || green != 100 || blue != 100) {
            this.body.scale(red, green, blue);
        }

        // These four values are the sequence numbers that takeDamage switches to.
        this.body.loopStart = 0;
        this.body.loopEnd = 1;
        this.body.pingPongEnd = 2;
        this.body.pingPongStart = 3;
        this.speed = speed;
        this.moving = false;
        this.state = STATE_IDLE;
        this.body.enabled = false;
        this.score = DEFAULT_SCORE;
        this.type = type;
        
        // Only type 2 gets a projectile and a fireball timer; type 3 only reloads faster.
        if (type == 2) {
            this.initProjectile(name + "fireball");
            this.fireballInterval = 20;
            this.fireballCooldown = this.fireballInterval;
        }
        if (type == 3) {
            this.reloadTime = 2;
        }
        
        // cooldown starts full, so the first shot waits for the whole countdown in tryFire.
        this.cooldown = this.reloadTime;
        
        // The index is (256 + aimIndex) & 1023, since + binds tighter than &; the 256 lead gives
        // the cosine for X, and Y uses the negated sine. After >>10 the value is scaled by
        // speed/100 with truncating division: an entry that gives 64 with speed 30 yields 19.
        this.velocityX = (GameCanvas.sineTable[256 + this.body.aimIndex & 1023] >> 10) * speed / 100;
        this.velocityY = (-GameCanvas.sineTable[this.body.aimIndex & 1023] >> 10) * speed / 100;
    }

    /**
     * Both frames hold a single 0 byte; hasProjectile tells copy to duplicate the Mover.
     */
    public void initProjectile(String name) {
        byte[][][] data = new byte[2][1][];
        data[0][0] = new byte[1];
        data[0][0][0] = 0; 
        data[1][0] = new byte[1];
        data[1][0][0] = 0; 
        this.projectileWeapon = new Mover(name, 1, 2, data, 60, 750);
        this.hasProjectile = true;
    }

    /**
     * Restores health, score, state WALK and moving, but keeps velocity, cooldown and turnTimer as
     * they were.
     */
    public void respawn() {
        this.dead = false;
        this.moving = true;
        this.visible = false;
        this.spawned = true;
        this.health = this.maxHealth;
        this.state = STATE_WALK;
        this.body.reset();
        this.score = DEFAULT_SCORE;
    }

    /**
     * Used only by copy; field initializers still run, so thresholds, reloadTime and the scratch
     * points get their defaults.
     */
    private Enemy() {
        this.setup();
    }

    public void move() {
        if (!this.moving) return;
        // Each axis draws its own random shift, so the step size jitters. The arithmetic shift
        // rounds toward negative infinity: 19>>1 is 9 but -19>>1 is -10.
        this.body.posX += this.velocityX >> GameMidlet.randomInt(2);
        this.body.posY += this.velocityY >> GameMidlet.randomInt(2);
    }

    /**
     * 1024 is added once and then the value is reduced % 1024: -100 becomes 924 and 1500 becomes
     * 476. An unchanged heading returns early and skips recomputing velocity.
     */
    public void setDirection(int angle) {
        if (angle < 0) {
            angle += 1024;
        }
        int dir = angle % 1024;
        if (dir == this.body.aimIndex) {
            return;
        }
        this.body.aimIndex = dir;
        this.velocityX = (GameCanvas.sineTable[256 + dir & 1023] >> 10) * this.speed / 100;
        this.velocityY = (-GameCanvas.sineTable[dir & 1023] >> 10) * this.speed / 100;
    }

    public boolean update(Point targetPos, Point enemyPos) {
        this.targetDistance = this.body.distanceTo(targetPos.x, targetPos.y);

        // Within 70 the body is set to enemyPos and stops moving.
        if (this.targetDistance <= this.chaseThreshold) {
            this.body.posX = enemyPos.x;
            this.body.posY = enemyPos.y;
            this.moving = false;
        }

        // This also catches enemies already at 0 or below, and it applies only to types 0 and 1;
        // type 2 has no ATTACK case.
        if (this.health <= 1 && (this.type == 0 || this.type == 1)) {
            this.state = STATE_ATTACK;
        }

        switch (this.type) {
            case 0:
                switch (this.state) {
                    case STATE_IDLE:
                        this.body.setFrameIndex(1);
                        // Frame numbers 0, 2 or 3 wake the enemy straight into chase; otherwise
                        // only a random draw of 42 starts walking.
                        if ((this.body.frameNumber == 0 || this.body.frameNumber == 2 || this.body.frameNumber == 3)) {
                            this.setState(STATE_CHASE);
                            this.body.enabled = true;
                            this.moving = true;
                        } else if (GameMidlet.randomInt(100) == 42) {
                            this.state = STATE_WALK;
                            this.body.enabled = true;
                            this.moving = true;
                        }
                        break;
                    case STATE_WALK:
                        if (this.body.frameNumber == 0 || this.body.frameNumber == 2 || this.body.frameNumber == 3) {
                            this.setState(STATE_CHASE);
                            this.body.enabled = true;
                            this.moving = true;
                        }
                        // This draw runs even after the frame check above has set chase, so a 42
                        // on that tick still ends in IDLE with moving off.
                        if (GameMidlet.randomInt(100) == 42) {
                            this.state = STATE_IDLE;
                            this.body.enabled = false;
                            this.body.setFrameIndex(1);
                            this.moving = false;
                        }
                        break;
                    case STATE_CHASE:
                        this.moving = true;
                        this.body.enabled = true;
                        // Beyond 800 the enemy falls back to walking; inside it, the result of
                        // tryFire is the return value.
                        if (this.targetDistance > 800) {
                            this.state = STATE_WALK;
                        } else {
                            return this.tryFire(targetPos);
                        }
                        break;
                    case STATE_ATTACK:
                        this.moving = true;
                        this.body.enabled = true;
                        if (GameMidlet.randomInt(8) == 5) {
                            this.aimAt(targetPos, true);
                        }
                        break;
                }
                break;
            case 1:
                this.moving = true;
                this.body.enabled = true;
                switch (this.state) {
                    case STATE_IDLE:
                        this.setState(STATE_CHASE);
                        break;
                    case STATE_WALK:
                        this.setState(STATE_CHASE);
                        break;
                    case STATE_CHASE:
                        return this.tryFire(targetPos);
                    case STATE_ATTACK:
                        if (GameMidlet.randomInt(10) == 5) {
                            this.aimAt(targetPos, true);
                        }
                        break;
                }
                break;
            case 2:
                switch (this.state) {
                    case STATE_IDLE:
                        this.body.setFrameIndex(1);
                        // Waking depends on both distance and frame number: below 700 with frame
                        // 0, or below 250 with frame 2 or 3.
                        if ((this.targetDistance < 700 && this.body.frameNumber == 0) || (this.targetDistance < 250 && (this.body.frameNumber == 2 || this.body.frameNumber == 3))) {
                            this.setState(STATE_CHASE);
                            this.body.enabled = true;
                            this.moving = true;
                        }
                        break;
                    case STATE_WALK:
                        // Chase starts below 800 but stops only above 900, so a target near 850
                        // does not flip the state every tick.
                        if (this.targetDistance < 800) {
                            this.setState(STATE_CHASE);
                            this.body.enabled = true;
                            this.moving = true;
                            return false;
                        }
                        if (GameMidlet.randomInt(50) == 25) {
                            this.state = STATE_IDLE;
                            this.moving = false;
                            this.body.enabled = false;
                            this.body.setFrameIndex(1);
                        }
                        break;
                    case STATE_CHASE:
                        this.moving = true;
                        this.body.enabled = true;
                        if (this.targetDistance > 900) {
                            this.state = STATE_WALK;
                            break;
                        }
                        if (this.tryFire(targetPos)) {
                            return true;
                        }
                        // The post-decrement runs whenever this line is reached, even if a later
                        // test fails. A fireball needs the counter at 0 or less, the target within
                        // 500 and isBlocked true; with interval 20, up to 21 calls separate two
                        // throws.
                        if (this.fireballCooldown-- <= 0 && this.targetDistance < 500 && this.isBlocked(targetPos)) {
                            this.fireballCooldown = this.fireballInterval;
                            // A turnTimer of 0 makes tryFire aim again on its second call after
                            // the throw.
                            this.turnTimer = 0;
                            this.fireProjectile(targetPos);
                        }
                        break;
                }
                break;
            case 3:
                this.moving = true;
                this.body.enabled = true;
                switch (this.state) {
                    case STATE_IDLE:
                        this.setState(STATE_CHASE);
                        break;
                    case STATE_WALK:
                        this.setState(STATE_CHASE);
                        break;
                    case STATE_CHASE:
                        // Type 3 toggles states: a ready shot switches to ATTACK and aims with
                        // turnAngles, and ATTACK randomly aims with angleOffsets and returns to
                        // CHASE.
                        boolean shotReady = this.tryFire(targetPos);
                        if (shotReady) {
                            this.state = STATE_ATTACK;
                            this.aimAt(targetPos, true);
                        }
                        return shotReady;
                    case STATE_ATTACK:
                        if (GameMidlet.randomInt(10) == 5) {
                            this.aimAt(targetPos, false);
                            this.state = STATE_CHASE;
                        }
                        break;
                }
                break;
        }

        return false;
    }

    private void setState(int newState) {
        this.state = newState;
    }

    /**
     * Both counters are post-decremented. turnTimer re-aims when its old value was below 0, so
     * from 5 the aim refreshes every 7 calls. With reloadTime 6, a reset cooldown returns true on
     * the 7th call in range.
     */
    private boolean tryFire(Point targetPos) {
        if (this.turnTimer-- < 0) {
            this.turnTimer = 5;
            this.aimAt(targetPos, false);
        }
        if (this.cooldown-- <= 0 && this.targetDistance < this.aggroThreshold) {
            this.cooldown = this.reloadTime;
            this.moving = false;
            return true;
        }
        // Out of range, cooldown is held at half of reloadTime (6 gives 3), so after closing in
        // the fourth call fires: 3, 2, 1, then 0.
        if (this.targetDistance >= this.aggroThreshold) {
            this.cooldown = this.reloadTime >> 1;
            this.moving = true;
            this.body.enabled = true;
        }
        return false;
    }

    private void fireProjectile(Point targetPos) {
        this.ownPos.x = this.body.posX;
        this.ownPos.y = this.body.posY;
        // Each coordinate is offset by its own draw from randomInt(60), so throws scatter around
        // the target.
        this.aimPos.x = targetPos.x + GameMidlet.randomInt(60);
        this.aimPos.y = targetPos.y + GameMidlet.randomInt(60);
        this.projectileWeapon.moveTo(this.ownPos, 0, this.aimPos, this.projectileWeapon.range);
    }

    /**
     * dx and dy are the enemy's position minus the target's. The signs pick a quadrant and the
     * larger magnitude picks one of two octants; for dx 50 and dy -20 that gives octant 0, so
     * heading 0 from turnAngles or 512 from angleOffsets.
     */
    public void aimAt(Point targetPos, boolean useTurnAngles) {
        int dx = this.body.posX - targetPos.x;
        int dy = this.body.posY - targetPos.y;
        int dir;

        // A zero dx or dy falls to the else branch, and equal magnitudes choose the octant where
        // dx dominates.
        if (dx > 0) {
            if (dy > 0) {
                if (Math.abs(dx) >= Math.abs(dy)) {
                    dir = 7;
                } else {
                    dir = 6;
                }
            } else {
                if (Math.abs(dx) >= Math.abs(dy)) {
                    dir = 0;
                } else {
                    dir = 1;
                }
            }
        } else {
            if (dy > 0) {
                if (Math.abs(dx) >= Math.abs(dy)) {
                    dir = 4;
                } else {
                    dir = 5;
                }
            } else {
                if (Math.abs(dx) >= Math.abs(dy)) {
                    dir = 3;
                } else {
                    dir = 2;
                }
            }
        }

        if (useTurnAngles) {
            this.setDirection(this.turnAngles[dir]);
        } else {
            this.setDirection(this.angleOffsets[dir]);
        }
    }

    /**
     * targetDistance is not copied and starts at 0; body is copied through its own copy, and the
     * projectile only when hasProjectile is set.
     */
    public Enemy copy() {
        Enemy clone = new Enemy();
        clone.score = this.score;
        clone.state = this.state;
        clone.speed = this.speed;
        clone.moving = this.moving;
        clone.cooldown = this.cooldown;
        clone.reloadTime = this.reloadTime;
        clone.turnTimer = this.turnTimer;
        clone.fireballInterval = this.fireballInterval;
        clone.fireballCooldown = this.fireballCooldown;
        clone.moving = this.moving;
        clone.dead = this.dead;
        clone.velocityX = this.velocityX;
        clone.velocityY = this.velocityY;
        clone.detectRange = this.detectRange;
        clone.visible = this.visible;
        clone.spawned = this.spawned;
        clone.health = this.health;
        clone.maxHealth = this.maxHealth;
        clone.hasProjectile = this.hasProjectile;
        if (this.hasProjectile) {
            clone.projectileWeapon = this.projectileWeapon.copy();
        }
        clone.type = this.type;
        clone.body = this.body.copy();
        return clone;
    }

    /**
     * Both points are shifted right by 8 before the line test, and the result is inverted, so true
     * means the line is not clear.
     */
    public boolean isBlocked(Point targetPos) {
        return !GameCanvas.isLineClear(targetPos.x >> 8, targetPos.y >> 8, this.body.posX >> 8, this.body.posY >> 8);
    }
}
