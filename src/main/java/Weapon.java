public class Weapon {
    AnimationPlayer flash;
    StaticSprite barrel;
    LoopingSprite[] bullets;
    Mover targeter;
    boolean unlimited;
    int cooldown;
    boolean reloading;
    boolean autoFire;
    int bulletCount;
    boolean firing;
    int ammo;

    // Initializes the weapon with a name, reloading flag, unlimited flag, auto-fire flag, and cooldown time
    public Weapon(String name, boolean reloading, boolean unlimited, boolean autoFire, int cooldown) {
        // The barrel gets a single one-by-one frame whose only entry is 0.
        byte[][][] data = new byte[][][] { { { 0 } } };
        this.barrel = new StaticSprite(name, 1, 1, data);
        this.unlimited = unlimited;
        this.reloading = reloading;
        this.autoFire = autoFire;
        this.cooldown = cooldown;
    }

    // Initializes the weapon's flash animation with the given name
    public void initFlash(String name) {
        byte[][][] data = new byte[2][1][1];
        data[0][0][0] = 0;
        data[1][0][0] = 1;
        // Two frames holding 0 and 1; fire() switches the flash to sequence 1, so initFlash must
        // run before the first shot.
        this.flash = new AnimationPlayer(name, 2, 2, null, data, true);
    }

    // Initializes the bullets for the weapon with the given name, frame count, size, and data
    public void initBullets(String name, int frameCount, int size, byte[][][] data) {
        // This always restarts at one bullet, and setBulletCount reads bullets[0], so initBullets
        // has to run first.
        this.bulletCount = 1;
        this.bullets = new LoopingSprite[this.bulletCount];
        this.bullets[0] = new LoopingSprite(name, frameCount, size, data);
    }

    // Sets the number of bullets for the weapon
    public void setBulletCount(int count) {
        if (count >= 1) {
            // Slot 0 keeps the original sprite and every other slot gets its own copy; count 3
            // gives the original plus two copies.
            LoopingSprite firstBullet = this.bullets[0];
            this.bullets = null; // Clear existing bullets
            this.bulletCount = count; // Update bullet count
            this.bullets = new LoopingSprite[this.bulletCount]; // Reinitialize bullets array
            this.bullets[0] = firstBullet; // Set the first bullet

            for (int i = 1; i < count; i++) {
                this.bullets[i] = firstBullet.copy(); // Copy the first bullet to the other bullets
            }
        } else { // If count is 0 or less, keep only the first bullet
            // The array keeps one slot so bullets[0] stays readable, while bulletCount drops to 0
            // and that bullet stops animating.
            LoopingSprite firstBullet = this.bullets[0];
            firstBullet.player.playing = false; // Stop the animation of the first bullet
            this.bullets = null; // Clear existing bullets
            this.bulletCount = 0; // Set bullet count to 0
            this.bullets = new LoopingSprite[1]; // Reinitialize bullets array with 1 slot
            this.bullets[0] = firstBullet; // Set the first bullet
        }
    }

    // Initializes the targeter for the weapon with a name, dimensions, range, speed, and data
    public void initTargeter(String name, int width, int height, int range, int speed, byte[][][] data) {
        this.targeter = new Mover(name, width, height, data, range, speed);
    }

    // Resets the weapon
    public void reset() {
        this.ammo = 0;
        this.firing = false;
        this.barrel.player.setSequence(0);
    }

    // Adds ammo to the weapon, ensuring it does not exceed the maximum limit
    public void addAmmo(int amount) {
        // 95 plus 10 caps at 99. Negative amounts are not checked and can take ammo below zero.
        this.ammo += amount;
        if (this.ammo > 99) {
            this.ammo = 99; // Cap ammo at 99
        }
    }

    // Fires the weapon at a specific point
    public boolean fire(Point target, int speed, int range) {
        if (this.ammo > 0 || this.unlimited) { // Out of ammo blocks firing unless the unlimited flag is set
            if (this.targeter.aimAt(target, 0, speed, range)) {
                // Ammo drops only when the targeter accepts the aim, so a rejected shot costs
                // nothing.
                this.ammo--; // Decrease ammo if the targeter successfully aims at the target
                this.flash.setSequence(1); // Set the flash animation sequence
                return true; // Weapon fired successfully
            }
            return false; // Weapon could not fire
        }
        return false; // No ammo available
    }
}
