/**
 * Wraps an AnimationPlayer sprite with health and flags, switching the sprite's sequence when
 * takeDamage lowers health. The public constructor sets all four sequence fields to 0 and health
 * to 0. scaleColors makes a duplicate through the private constructor, copying the flags and the
 * sprite, then rebuilds every TileSheet palette with each 4-bit colour channel shifted up and
 * capped.
 */
public class Minion {
    AnimationPlayer sprite;
    int health;
    protected int maxHealth;
    int baseX;
    boolean flipped;
    boolean ready;
    boolean dead;
    boolean hidden;
    boolean visible;
    
    /**
     * Health starts at maxHealth and ready is set; hidden and visible keep their current values.
     */
    public void init(String name, int frameCount, int size, boolean[][][] solidPixels, byte[][][] animationData, int baseX, int maxHealth, boolean flipped, boolean byIndex) {
        this.sprite = new AnimationPlayer(name, frameCount, size, solidPixels, animationData, byIndex);
        this.baseX = baseX;
        this.maxHealth = maxHealth;
        this.health = maxHealth;
        this.flipped = flipped;
        this.ready = true;
        this.dead = false;
    }
    
    void setup() {}
    
    /**
     * Only a positive health is reduced; death picks the pingPongEnd sequence and clears hidden.
     */
    public final void takeDamage(int amount) {
        if (this.health > 0) {
            this.health -= amount;
            if (this.health <= 0) {
                this.sprite.setSequence(this.sprite.pingPongEnd);
                this.dead = true;
                this.hidden = false;
            } else {
                this.sprite.setSequence(this.sprite.loopEnd);
            }
        }
    }
    
    public Minion(String name, int frameCount, byte[][][] animationData) {
        // maxHealth 0 leaves health at 0, so takeDamage changes nothing for a minion built this
        // way.
        this.init(name, frameCount, 1, null, animationData, 0, 0, true, true);
        this.sprite.loopStart = 0;
        this.sprite.loopEnd = 0;
        this.sprite.pingPongEnd = 0;
        this.sprite.pingPongStart = 0;
    }

    /**
     * Health and dead are not restored, only visibility and playback.
     */
    public void respawn() {
        this.visible = false;
        this.sprite.playing = true;
    }

    /**
     * Used by scaleColors, which fills every field itself.
     */
    private Minion() {
        this.setup();
    }

    public Minion scaleColors(int rScale, int gScale, int bScale) {
        Minion scaledMinion = new Minion();
        scaledMinion.baseX = this.baseX;
        scaledMinion.flipped = this.flipped;
        scaledMinion.ready = this.ready;
        scaledMinion.visible = this.visible;
        scaledMinion.health = this.health;
        scaledMinion.maxHealth = this.maxHealth;
        scaledMinion.dead = this.dead;
        scaledMinion.hidden = this.hidden;

        scaledMinion.sprite = this.sprite.copy();
        
        TileSheet[] originalFrames = scaledMinion.sprite.getFrames();
        TileSheet[] scaledFrames = new TileSheet[originalFrames.length];

        for (int frameIndex = 0; frameIndex < originalFrames.length; frameIndex++) {
            TileSheet originalFrame = originalFrames[frameIndex];
            TileSheet scaledFrame = new TileSheet(originalFrame.paletteCount);
            // The new sheet holds the same frameMap array as the original; only the palettes are
            // rebuilt.
            scaledFrame.frameMap = originalFrame.frameMap;
            // palettes[0].length is used as the length of every palette, so each sheet needs at
            // least one palette and all palettes must have the same length.
            int colorCount = originalFrame.palettes[0].length;
            short[][] newSheetData = new short[originalFrame.paletteCount][colorCount];

            for (int row = 0; row < originalFrame.paletteCount; row++) {
                for (int col = 0; col < colorCount; col++) {
                    short pixel = originalFrame.palettes[row][col];
                    if (pixel != 0) {
                        // Each channel is shifted left by its scale, so scale 1 doubles the
                        // channel and 2 quadruples it.
                        int newR = (pixel & 0xF00) << rScale;
                        int newG = (pixel & 0xF0) << gScale;
                        int newB = (pixel & 0xF) << bScale;
                        // The top nibble is forced to 0xF and each channel is capped at its
                        // maximum: 0x0456 with scales 1, 1, 2 gives 0x800, 0xA0 and 0x18 capped to
                        // 0xF, so 0xF8AF.
                        newSheetData[row][col] = (short) (0xF000 | 
                            ((newR > 0xF00 ? 0xF00 : newR) & 0xF00) | 
                            ((newG > 0x0F0 ? 0x0F0 : newG) & 0x0F0) | 
                            ((newB > 0x00F ? 0x00F : newB) & 0x00F));
                    } else {
                        // Zero entries stay 0 and do not get the 0xF000 bits.
                        newSheetData[row][col] = 0;
                    }
                }
            }
            
            scaledFrame.palettes = newSheetData;
            scaledFrames[frameIndex] = scaledFrame;
        }

        scaledMinion.sprite.setFrames(scaledFrames);        
        return scaledMinion;
    }
}
