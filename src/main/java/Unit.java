/**
 * Wraps an Animation with a countdown: startCount comes from the duration and tick lowers it,
 * keeping the animation on loopFrame while it is positive. When it runs out, tick switches to
 * endFrame and marks the unit expired and inactive. Each static factory builds a by-index
 * animation with no flags, duration 0 and all four sequence rows set to row 0, so tick does
 * nothing for them until startCount is raised. reset and copy restore or duplicate the countdown.
 */
public class Unit {
    Animation animation;
    int startCount;
    protected int startValue;
    boolean enabled;
    boolean initialized;
    boolean expired;
    boolean active;
    int index;
    boolean flagged;

    public Unit(String name, int count, int index, boolean[][][] flags, byte[][][] frameTable, int extra, int duration, boolean enabled, boolean byIndex) {
        this.animation = new Animation(name, count, index, flags, frameTable, byIndex);
        this.startValue = duration;
        this.startCount = duration;
        this.enabled = enabled;
        this.initialized = true;
        this.expired = false;
    }

    public static Unit createIndexed(String name, int count, int index, byte[][][] frameTable, int extra, boolean enabled, int unitIndex) {
        // Only this factory passes the enabled argument through and sets index; createSingle fixes
        // the animation offset at 1.
        Unit unit = new Unit(name, count, index, null, frameTable, extra, 0, enabled, true);
        unit.animation.startFrame = 0;
        unit.animation.loopFrame = 0;
        unit.animation.endFrame = 0;
        unit.animation.nextFrame = 0;
        unit.index = unitIndex;
        return unit;
    }

    public static Unit createDefault(String name, int count, int index, byte[][][] frameTable) {
        Unit unit = new Unit(name, count, index, null, frameTable, 0, 0, true, true);
        unit.animation.startFrame = 0;
        unit.animation.loopFrame = 0;
        unit.animation.endFrame = 0;
        unit.animation.nextFrame = 0;
        return unit;
    }

    public static Unit create(String name, int count, int index, byte[][][] frameTable) {
        Unit unit = new Unit(name, count, index, null, frameTable, 0, 0, true, true);
        unit.animation.startFrame = 0;
        unit.animation.loopFrame = 0;
        unit.animation.endFrame = 0;
        unit.animation.nextFrame = 0;
        return unit;
    }

    public static Unit createSingle(String name, int count, byte[][][] frameTable) {
        Unit unit = new Unit(name, count, 1, null, frameTable, 0, 0, true, true);
        unit.animation.startFrame = 0;
        unit.animation.loopFrame = 0;
        unit.animation.endFrame = 0;
        unit.animation.nextFrame = 0;
        return unit;
    }

    Unit() {
    }

    public void reset() {
        this.flagged = false;
        this.expired = false;
        this.startCount = this.startValue;
        // startCount goes back to startValue, and the animation returns to row 0 and runs again.
        this.animation.reset();
    }

    public Unit copy() {
        Unit result = new Unit();
        result.expired = this.expired;
        result.index = this.index;
        result.active = this.active;
        result.flagged = this.flagged;
        result.enabled = this.enabled;
        result.initialized = this.initialized;
        result.startCount = this.startCount;
        result.startValue = this.startValue;
        // The copy gets its own Animation copy, which still shares sprites and frame tables.
        result.animation = this.animation.copy();
        return result;
    }

    public final void tick(int elapsed) {
        // Example: startCount 10 after tick(4) is 6 and stays on the loop row, and a further
        // tick(7) gives -1, which switches to the end row. With all rows at 0, the loop check
        // finds row 0 already selected.
        if (this.startCount > 0) {
            this.startCount -= elapsed;
            if (this.startCount <= 0) {
                this.animation.selectFrame(this.animation.endFrame);
                this.expired = true;
                this.active = false;
            } else if (!this.animation.isFrame(this.animation.loopFrame)) {
                this.animation.selectFrame(this.animation.loopFrame);
            }
        }
    }
}
