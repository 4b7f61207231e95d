/**
 * Holds size, speed and combat numbers, and the constructor throws a RuntimeException for a key
 * above 3. toString joins health, attack, the four size and speed values and block with commas.
 */
public class Stats {
    int width;
    int height;
    int depth;
    int speed;
    byte keyNumber;
    boolean flagOne;
    boolean flagTwo;
    int health;
    int attack;
    int block;

    public Stats(int w, int h, int d, int speed, int health, int attack, int block, int key) {
        this.width = w;
        this.height = h;
        this.depth = d;
        this.speed = speed;
        // keyNumber is stored before the check, and negative keys pass it.
        this.keyNumber = (byte)key;
        if (key > 3) {
            throw new RuntimeException("wrong key number: " + key);
        } else {
            this.health = health;
            this.attack = attack;
            this.block = block;
        }
    }

    public String toString() {
        return "" + this.health + "," + this.attack + ", " + this.width + "," + this.height + ", " + this.depth + "," + this.speed + ", " + this.block;
    }
}
