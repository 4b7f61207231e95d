/**
 * Owns a primary Unit, an optional core Animation and a units array cloned from one first unit.
 * initUnits has to run before setUnitCount, which reads units[0]. timer is a budget that addTime
 * fills up to 99 and canAct spends one step per call.
 */
public class Controller {
    Animation core;
    Unit primary;
    Unit[] units;
    boolean active;
    int countValue;
    boolean enabledFlag;
    int unitCount;
    boolean pending;
    int timer;

    public Controller(String name, int x, int y, boolean enabled, boolean active, boolean option, int count) {
        // The primary unit has one sprite, index 1, and a single-row table that shows sprite 0.
        this.primary = Unit.createDefault(name, 1, 1, new byte[][][]{{{0}}});
        this.active = active;
        this.enabledFlag = enabled;
        this.countValue = count;
    }

    public void initCore(String name, int startValue, int endValue, int count) {
        // This array serves as the frame table: row 0 shows sprite 0, and row 1 shows sprite 1
        // only when count is 2, with any other rows left as zero. count must be at least 1.
        byte[][][] flags = new byte[count][1][1];
        flags[0][0][0] = 0;
        if (count == 2) {
            flags[1][0][0] = 1;
        }

        this.core = new Animation(name, count, count, null, flags, true);
    }

    public void initUnits(String name, int count, int offset, byte[][][] flags) {
        this.unitCount = 1;
        this.units = new Unit[this.unitCount];
        this.units[0] = Unit.create(name, count, offset, flags);
    }

    public void setUnitCount(int count) {
        // For a count of one or more, the first unit is kept and the rest are copies, each with
        // its own Animation copy over the same sprites. Otherwise the first unit's animation is
        // stopped and that unit is kept alone while unitCount becomes 0.
        if (count >= 1) {
            Unit base = this.units[0];
            this.units = null;
            this.unitCount = count;
            this.units = new Unit[count];
            this.units[0] = base;

            for (int i = 1; i < count; i++) {
                this.units[i] = base.copy();
            }
        } else {
            Unit only = this.units[0];
            only.animation.running = false;
            this.units = null;
            this.unitCount = 0;
            this.units = new Unit[1];
            this.units[0] = only;
        }
    }

    public void start() {
        this.timer = 0;
        this.pending = false;
        this.primary.animation.selectFrame(0);
    }

    public void addTime(int delta) {
        this.timer += delta;
        if (this.timer > 99) {
            this.timer = 99;
        }
    }

    public boolean canAct(Point pos, int unit, int mode, int speed) {
        // Only an active controller with no time left is refused, so an inactive one always passes
        // and can drive timer below zero.
        if (this.timer <= 0 && this.active) {
            return false;
        }

        --this.timer;
        return true;
    }
}
