public class Stats {
    int offsetA;
    int offsetB;
    int offsetC;
    int offsetD;
    byte keyNumber;
    boolean flagOne;
    boolean flagTwo;
    int valueA;
    int valueB;
    int valueC;

    public Stats(int w, int h, int d, int speed, int health, int attack, int block, int key) {
        this.offsetA = w;
        this.offsetB = h;
        this.offsetC = d;
        this.offsetD = speed;
        this.keyNumber = (byte)key;
        if (key > 3) {
            throw new RuntimeException("wrong key number: " + key);
        } else {
            this.valueA = health;
            this.valueB = attack;
            this.valueC = block;
        }
    }

    public String toString() {
        return "" + this.valueA + "," + this.valueB + ", " + this.offsetA + "," + this.offsetB + ", " + this.offsetC + "," + this.offsetD + ", " + this.valueC;
    }
}
