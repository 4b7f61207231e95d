/**
 * Holds a start point, an end point, a step per axis and a count; mode is set to 0, and the four
 * byte fields stay at zero.
 */
public class Params {

    int startX;
    int startY;
    int endX;
    int endY;
    int stepX;
    int stepY;
    int count;
    int mode;

    byte flags;
    byte kind;
    byte level;
    byte rank;

    public Params(int startX, int startY, int endX, int endY, int stepX, int stepY, int count) {
        this.startX = startX;
        this.startY = startY;
        this.endX = endX;
        this.endY = endY;
        this.count = count;
        this.stepX = stepX;
        this.stepY = stepY;
        this.mode = 0;
    }

}
