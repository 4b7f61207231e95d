/**
 * Moves an Animation's target position along a heading: setHeading derives the velocity dx and dy
 * from the sine table and speed, and applyDrift adds it while moving. update measures the distance
 * to a source point, pulls the position toward dest when close, then runs a per-mode state machine
 * that decides whether to move, turn toward the source or report arrival. remaining counts down
 * through countDown, holding the animation on its loop row and switching to its end row when it
 * runs out. copy duplicates the state with its own animation copy.
 */
public class Pilot {
    Animation animation;
    private boolean stuck;
    private boolean wasStuck;
    boolean moving;
    boolean done;
    private int radius;
    private int startValue;
    int remaining;
    private int dx = 0;
    private int dy = 0;
    private int speed = 30;
    private int turnRate = 6;
    private int nearDist = 80;
    private int farDist = 65;
    private int waitTimer;
    private int turnTimer;
    int maxTime;
    private static final int DEFAULT_MAX_TIME = 1400;
    private int lastDist = 0;
    public static final int MODE_A = 0;
    public static final int MODE_B = 1;
    public static final int MODE_C = 2;
    public static final int MODE_D = 3;
    public static final int STATE_IDLE = 0;
    public static final int STATE_WALK = 1;
    public static final int STATE_CHASE = 2;
    public static final int STATE_ATTACK = 3;
    public int state;
    public int mode;
    private int pos;
    private int heading;
    private Point target = new Point(0, 0);
    private Point lastTarget = new Point(0, 0);
    /**
     * Headings are on a 1024-step circle, 128 per octant, and are indexed by turnToward's octant;
     * this table is the other one rotated by four entries, so octant 0 gives 512 here and 0 in
     * fastHeadings.
     */
    private final int[] slowHeadings = new int[]{512, 640, 768, 896, 0, 128, 256, 384};
    private final int[] fastHeadings = new int[]{0, 128, 256, 384, 512, 640, 768, 896};

    public Pilot(String name, byte count, byte offset, boolean[][][] flags, byte[][][] frameTable, int radius, int duration, int speed, int mode, int extra, int red, int green, int blue) {
        this.animation = new Animation(name, count, offset, flags, frameTable, true);
        this.radius = radius;
        this.startValue = duration;
        this.remaining = duration;
        this.stuck = false;
        this.wasStuck = true;
        this.done = false;
        // Scaling is skipped for 100, 100, 100, the identity.
        if (red != 100 || green != 100 || blue != 100) {
            this.animation.scale(red, green, blue);
        }

        // Rows 0 to 3 act as start, loop, end and next, so advance sends row 1 back to row 0 and
        // row 2 on to row 3.
        this.animation.startFrame = Animation.SEQ_START;
        this.animation.loopFrame = Animation.SEQ_LOOP;
        this.animation.endFrame = Animation.SEQ_END;
        this.animation.nextFrame = Animation.SEQ_NEXT;
        this.speed = speed;
        this.moving = false;
        this.state = STATE_IDLE;
        this.animation.multi = false;
        this.maxTime = DEFAULT_MAX_TIME;
        this.mode = mode;
        // turnRate is the value tryMove reloads waitTimer with, so MODE_D waits 2 calls instead of
        // 6.
        if (mode == MODE_D) {
            this.turnRate = 2;
        }

        this.waitTimer = this.turnRate;
        // Here + binds tighter than &, so the index is (256 + angle) & 1023, a quarter turn ahead
        // of the angle. The value is shifted right by 10 before the speed percentage is applied.
        this.dx = (GameCanvas.sineTable[256 + this.animation.angle & 1023] >> 10) * speed / 100;
        // The unary minus applies before >> 10, so negative products are shifted arithmetically.
        this.dy = (-GameCanvas.sineTable[this.animation.angle & 1023] >> 10) * speed / 100;
    }

    public final void resetRemaining() {
        this.remaining = this.startValue;
    }

    public final void countDown(int amount) {
        // Example: remaining 5 and amount 3 leave 2 and keep the loop row, then another 3 gives
        // -1, which switches to the end row and marks the pilot done.
        if (this.remaining > 0) {
            this.remaining -= amount;
            if (this.remaining <= 0) {
                this.animation.selectFrame(this.animation.endFrame);
                this.done = true;
                this.moving = false;
            } else if (!this.animation.isFrame(this.animation.loopFrame)) {
                this.animation.selectFrame(this.animation.loopFrame);
            }
        }
    }

    public void begin() {
        this.done = false;
        this.moving = true;
        this.stuck = false;
        this.wasStuck = true;
        this.remaining = this.startValue;
        this.state = STATE_WALK;
        // animation.reset also sets multi back to true.
        this.animation.reset();
        this.maxTime = DEFAULT_MAX_TIME;
    }

    private Pilot() {
    }

    public void applyDrift() {
        if (this.moving) {
            this.animation.targetX += this.dx;
            this.animation.targetY += this.dy;
        }
    }

    public void setHeading(int direction) {
        // Normalizes into 0 to 1023, for example -100 to 924 and 1500 to 476; inputs below -1024
        // stay negative after the modulo.
        if (direction < 0) {
            direction += 1024;
        }

        direction %= 1024;
        if (direction != this.animation.angle) {
            this.animation.angle = direction;
            // Velocity from the fixed-point sine table, scaled by the speed percentage.
            this.dx = (GameCanvas.sineTable[256 + direction & 1023] >> 10) * this.speed / 100;
            this.dy = (-GameCanvas.sineTable[direction & 1023] >> 10) * this.speed / 100;
        }
    }

    public boolean update(Point source, Point dest) {
        // lastDist is measured from the animation's position to source, and tryMove and the state
        // machine reuse it.
        this.lastDist = this.animation.distanceTo(source.x, source.y);
        // Within farDist the position moves halfway toward dest and snaps onto it once it is under
        // 40 from source. For example, position (50,0), source (0,0) and dest (10,0) give x 30,
        // distance 30, so it snaps to (10,0).
        if (this.lastDist <= this.farDist) {
            this.animation.targetX += (dest.x - this.animation.targetX) / 2;
            this.animation.targetY += (dest.y - this.animation.targetY) / 2;
            if (this.animation.distanceTo(source.x, source.y) < 40) {
                this.animation.targetX = dest.x;
                this.animation.targetY = dest.y;
            }

            this.moving = false;
        }

        // In MODE_A an almost spent countdown forces ATTACK before the switch runs.
        if (this.remaining <= 1 && this.mode == MODE_A) {
            this.state = STATE_ATTACK;
        }

        if (this.mode == MODE_A) {
            switch (this.state) {
                case STATE_IDLE:
                    this.moving = true;
                    this.state = STATE_WALK;
                    // IDLE goes to WALK, or straight to CHASE under 500; WALK needs under 400 to
                    // chase, and CHASE falls back to WALK beyond 800.
                    if (this.lastDist < 500) {
                        this.setState(STATE_CHASE);
                        this.animation.multi = true;
                        this.moving = true;
                    }
                    break;
                case STATE_WALK:
                    if (this.lastDist < 400) {
                        this.setState(STATE_CHASE);
                        this.animation.multi = true;
                        this.moving = true;
                    }
                    break;
                case STATE_CHASE:
                    this.moving = true;
                    this.animation.multi = true;
                    if (this.lastDist > 800) {
                        this.state = STATE_WALK;
                    } else {
                        return this.tryMove(source);
                    }
                    break;
                case STATE_ATTACK:
                    this.moving = true;
                    this.animation.multi = true;
                    if (GameMidlet.randomInt(8) == 5) {
                        this.turnToward(source, true);
                    }
            }

            // In MODE_A only the CHASE path, through tryMove, can return true.
            return false;
        } else if (this.mode == MODE_B) {
            this.moving = true;
            this.animation.multi = true;
            switch (this.state) {
                case STATE_IDLE:
                    this.setState(STATE_CHASE);
                    break;
                case STATE_WALK:
                    this.setState(STATE_CHASE);
                    break;
                case STATE_CHASE:
                    // Arrival turns to face source with the fast table and switches to ATTACK; a
                    // randomInt(10) result of 5 then turns with the slow table and resumes CHASE.
                    boolean reached = this.tryMove(source);
                    if (reached) {
                        this.state = STATE_ATTACK;
                        this.turnToward(source, true);
                    }

                    return reached;
                case STATE_ATTACK:
                    if (GameMidlet.randomInt(10) == 5) {
                        this.turnToward(source, false);
                        this.state = STATE_CHASE;
                    }
            }

            return false;
        } else {
            // Modes other than MODE_A and MODE_B run tryMove on every call.
            return this.tryMove(source);
        }
    }

    private void setState(int s) {
        this.state = s;
    }

    private boolean tryMove(Point source) {
        // Post-decrement means a turn happens when the timer is already below zero, then it is
        // reloaded with 5; from the initial 0 the turns fall on calls 2, 9, 16 and so on, every
        // seventh call.
        if (this.turnTimer-- < 0) {
            this.turnTimer = 5;
            this.turnToward(source, false);
        }

        // waitTimer is decremented on every call, since it is evaluated first. Arrival is reported
        // only when it had reached zero while within nearDist; when near but not yet expired, the
        // call returns false and leaves moving alone.
        if (this.waitTimer-- <= 0 && this.lastDist <= this.nearDist) {
            this.waitTimer = this.turnRate;
            this.moving = false;
            return true;
        } else {
            if (this.lastDist > this.nearDist) {
                // When far, the wait is shortened to half of turnRate, 3 for a rate of 6 or 1 for
                // a rate of 2.
                this.waitTimer = this.turnRate >> 1;
                this.moving = true;
                this.animation.multi = true;
            }

            return false;
        }
    }

    public void turnToward(Point source, boolean fast) {
        // The vector points from source to this pilot and maps to one of eight octants by its
        // signs and dominant axis. Zero components count as non-positive, and ties go to the
        // x-dominant octant. For example dx 10 and dy -3 give octant 0, so heading 0 with the fast
        // table or 512 with the slow one.
        int dx = this.animation.targetX - source.x;
        int dy = this.animation.targetY - source.y;
        int dir;
        if (dx > 0) {
            if (dy > 0) {
                if (Math.abs(dx) >= Math.abs(dy)) {
                    dir = 7;
                } else {
                    dir = 6;
                }
            } else if (Math.abs(dx) >= Math.abs(dy)) {
                dir = 0;
            } else {
                dir = 1;
            }
        } else if (dy > 0) {
            if (Math.abs(dx) >= Math.abs(dy)) {
                dir = 4;
            } else {
                dir = 5;
            }
        } else if (Math.abs(dx) >= Math.abs(dy)) {
            dir = 3;
        } else {
            dir = 2;
        }

        if (fast) {
            this.setHeading(this.fastHeadings[dir]);
        } else {
            this.setHeading(this.slowHeadings[dir]);
        }
    }

    public Pilot copy() {
        // Fields not assigned here keep their initializer values, so lastDist restarts at 0 and
        // nearDist and farDist take their defaults.
        Pilot result = new Pilot();
        result.maxTime = this.maxTime;
        result.state = this.state;
        result.speed = this.speed;
        result.moving = this.moving;
        result.waitTimer = this.waitTimer;
        result.turnRate = this.turnRate;
        result.turnTimer = this.turnTimer;
        result.moving = this.moving;
        result.done = this.done;
        result.dx = this.dx;
        result.dy = this.dy;
        result.radius = this.radius;
        result.stuck = this.stuck;
        result.wasStuck = this.wasStuck;
        result.remaining = this.remaining;
        result.startValue = this.startValue;
        result.mode = this.mode;
        result.animation = this.animation.copy();
        return result;
    }
}
