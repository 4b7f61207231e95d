/**
 * Holds size and gameplay numbers given to the constructor, with mode set to 0 and the four byte
 * fields left at 0.
 */
public class Config {
    int width;
    int height;
    int depth;
    int speed;
    int lives;
    int health;
    int damage;
    int mode;
    byte kindA;
    byte kindB;
    byte kindC;
    byte enabled;

    public Config(int w, int h, int d, int spd, int l, int hp, int dmg) {
        this.width = w;
        this.height = h;
        this.depth = d;
        this.speed = spd;
        this.damage = dmg;
        this.lives = l;
        this.health = hp;
        this.mode = 0;
    }
}
