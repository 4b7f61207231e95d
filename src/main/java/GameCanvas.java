import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Shows the controls screen, then runs the game's objects. It also holds what the other classes
 * share: the sine table, the integer square root, the image buffer, the short-array resources and
 * the level map. Images are the resources /img/N or /img/NAME, short arrays /shorts/N or
 * /shorts/NAME, and the level map is /level.txt.
 */
public class GameCanvas extends Canvas implements Runnable {
   // Positions are fixed point with 16 units to the pixel, so a map cell (pos >> 8) is 16 pixels.
   private static final int PIXEL_SHIFT = 4;
   private static final int FRAME_MILLIS = 50;
   // how far a shot may travel, in position units
   private static final int SHOT_RANGE = 1500;
   // the keypad keys in the order of the controls screen's labels
   private static final String KEYPAD = "123456789*0#";
   static int[] sineTable = new int[1024];
   static Font smallFont;
   private static short[][] imagePalettes;
   private static byte[] imagePixels;
   private static String[] levelRows;
   int screenWidth;
   int screenHeight;
   OptionMenu controls;
   boolean inMenu = true;
   Weapon weapon;
   Enemy[] enemies;
   Point player;
   int heading;
   private AnimationPlayer[] drawList;
   private int ticks;
   private volatile boolean running = true;

   static {
      for(int i = 0; i < 1024; ++i) {
         sineTable[i] = (int)Math.floor(Math.sin(Math.PI * i / 512) * 65536 + 0.5);
      }

   }

   public GameCanvas() {
      this.screenWidth = this.getWidth();
      this.screenHeight = this.getHeight();
      smallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
      AnimationPlayer.setPaletteCount(1);
      this.controls = new OptionMenu((byte)13, (byte)3, (byte)0, "Controls", this);
      this.controls.clearItems();

      for(int i = 0; i < KEYPAD.length(); ++i) {
         this.controls.addOption(KEYPAD.substring(i, i + 1));
      }

      this.controls.addOption("fixed");
      this.controls.setItem(0, "Left", 3);
      this.controls.setItem(1, "Right", 5);
      this.controls.setItem(2, "Fire", 12);
      this.controls.skipEmpty();
      this.player = new Point(this.screenWidth / 2 << PIXEL_SHIFT, this.screenHeight / 2 << PIXEL_SHIFT);
      // Image indices follow construction order: barrel 0, flash 1 and 2, bullet 3, shot 4.
      this.weapon = new Weapon("gun", false, true, false, 0);
      this.weapon.initFlash("flash");
      this.weapon.initBullets("bullet", 1, 1, new byte[][][] { { { 0 } } });
      this.weapon.initTargeter("shot", 1, 1, 100, SHOT_RANGE, new byte[][][] { { { 0 } }, { { 0 } } });
      this.weapon.setBulletCount(3);
      this.weapon.addAmmo(99);
      this.weapon.barrel.player.setPosition(this.player, 0, 0);
      this.weapon.flash.setPosition(this.player, 0, 0);
      // Enemies take images 5, 6, 7 (type 2's fireball 8) and 9, and stand on the diagonals.
      this.enemies = new Enemy[4];
      this.drawList = new AnimationPlayer[8];

      for(int type = 0; type < 4; ++type) {
         byte[][][] sequences = new byte[][][] { { { 0, 0 } }, { { 0, 0 } }, { { 0, 0 } }, { { 0, 0 } } };
         Enemy enemy = new Enemy("enemy" + type, (byte)1, (byte)1, null, sequences, 0, 3, 30, type, 0, 100, 100, 100);
         int x = this.screenWidth / 2 + (type % 2 == 0 ? -30 : 30);
         int y = this.screenHeight / 2 + (type < 2 ? -30 : 30);
         enemy.body.setPositionXY(x << PIXEL_SHIFT, y << PIXEL_SHIFT, 0, 0);
         enemy.respawn();
         this.enemies[type] = enemy;
         enemy.body.priority = 1;
         this.drawList[type] = enemy.body;
      }

      this.drawList[4] = this.enemies[2].projectileWeapon.sprite;
      this.drawList[5] = this.weapon.barrel.player;
      this.drawList[6] = this.weapon.flash;
      this.drawList[7] = this.weapon.targeter.sprite;
      this.enemies[2].projectileWeapon.sprite.priority = 2;
      this.weapon.targeter.sprite.priority = 2;
      this.weapon.flash.priority = 3;
      // The barrel (0) is drawn first, under the enemies (1), and the shots (2) and the flash (3)
      // over them; priorities never change in play, so one sort gives the draw order.
      this.drawList = AnimationPlayer.sortByPriority(this.drawList);
   }

   public void run() {
      while(this.running) {
         if (!this.inMenu) {
            for(int i = 0; i < this.enemies.length; ++i) {
               Enemy enemy = this.enemies[i];
               enemy.update(this.player, this.player);
               enemy.move();
               if (enemy.body.enabled) {
                  enemy.body.advance();
               }

               if (enemy.hasProjectile) {
                  enemy.projectileWeapon.update();
               }
            }

            this.weapon.targeter.update();
         }

         ++this.ticks;
         this.repaint();

         try {
            Thread.sleep(FRAME_MILLIS);
         } catch (InterruptedException e) {
         }
      }

   }

   void stop() {
      this.running = false;
   }

   protected void paint(Graphics graphics) {
      graphics.setColor(0);
      graphics.fillRect(0, 0, this.getWidth(), this.getHeight());
      for(int i = 0; i < this.drawList.length; ++i) {
         if (this.drawList[i].playing) {
            this.drawFrame(graphics, this.drawList[i]);
         }
      }

      if (this.inMenu) {
         graphics.setColor(0xFFFFFF);
         this.controls.draw(graphics, (this.ticks & 8) != 0);
      }

   }

   // getFrame gives 4-bit ARGB pixels followed by width, height and flag.
   private void drawFrame(Graphics graphics, AnimationPlayer player) {
      short[] pixels = player.currentFrame().getFrame(0);
      int width = pixels[pixels.length - 3] & 255;
      int height = pixels[pixels.length - 2] & 255;
      int[] argb = new int[width * height];

      for(int i = 0; i < argb.length; ++i) {
         int color = pixels[i];
         argb[i] = (color >> 12 & 15) * 0x11 << 24 | (color >> 8 & 15) * 0x11 << 16 | (color >> 4 & 15) * 0x11 << 8 | (color & 15) * 0x11;
      }

      Image image = Image.createRGBImage(argb, width, height, true);
      graphics.drawImage(image, player.posX >> PIXEL_SHIFT, player.posY >> PIXEL_SHIFT, Graphics.HCENTER | Graphics.VCENTER);
   }

   protected void keyPressed(int keyCode) {
      int action = this.getGameAction(keyCode);
      if (this.inMenu) {
         if (action == FIRE) {
            this.inMenu = false;
         } else if (action == UP) {
            this.controls.handleKey(0);
         } else if (action == LEFT) {
            this.controls.handleKey(1);
         } else if (action == RIGHT) {
            this.controls.handleKey(2);
         } else if (action == DOWN) {
            this.controls.handleKey(3);
         }
      } else {
         int key = KEYPAD.indexOf(keyCode);
         if (key >= 0 && key == this.controls.valueAt(0)) {
            this.heading = this.heading + 128 & 1023;
         } else if (key >= 0 && key == this.controls.valueAt(1)) {
            this.heading = this.heading + 896 & 1023;
         } else if (key < 0 && action == FIRE) {
            this.weapon.fire(this.player, this.heading, SHOT_RANGE);
         }
      }

      this.repaint();
   }

   // The integer square root, rounded down.
   static int sqrt(long value) {
      long root = 0;
      long bit = 1L << 62;

      while(bit > value) {
         bit >>= 2;
      }

      while(bit != 0) {
         if (value >= root + bit) {
            value -= root + bit;
            root = (root >> 1) + bit;
         } else {
            root >>= 1;
         }

         bit >>= 2;
      }

      return (int)root;
   }

   static void clearImageBuffer() {
      imagePalettes = null;
      imagePixels = null;
   }

   static boolean loadImageById(int index, int paletteCount) {
      return loadImage("/img/" + index, paletteCount);
   }

   static boolean loadImageByName(String name, int paletteCount) {
      return loadImage("/img/" + name, paletteCount);
   }

   static short[][] getImagePalettes() {
      return imagePalettes;
   }

   static byte[] getImagePixels() {
      return imagePixels;
   }

   /**
    * An image holds a colour count, that many 12-bit colours (0 transparent), width, height, a flag
    * byte and a colour index per pixel. Palette k is the base faded to (paletteCount - k) /
    * paletteCount, as Sprite.buildPalette fades.
    */
   private static boolean loadImage(String path, int paletteCount) {
      byte[] data = readResource(path);
      if (data == null) {
         return false;
      } else {
         int colorCount = data[0] & 255;
         int at = 1 + 2 * colorCount;
         int size = (data[at] & 255) * (data[at + 1] & 255);
         imagePixels = new byte[size + 3];
         System.arraycopy(data, at + 3, imagePixels, 0, size);
         System.arraycopy(data, at, imagePixels, size, 3);
         imagePalettes = new short[paletteCount][colorCount];

         for(int k = 0; k < paletteCount; ++k) {
            int level = paletteCount - k;

            for(int i = 0; i < colorCount; ++i) {
               int color = shortAt(data, 1 + 2 * i);
               if (color != 0) {
                  imagePalettes[k][i] = (short)(61440 | (color & 3855) * level / paletteCount & 3855 | (color & 240) * level / paletteCount & 240);
               }
            }
         }

         return true;
      }
   }

   static short[] parseShorts(String name) {
      return readShorts("/shorts/" + name);
   }

   static short[] getShorts(int index) {
      return readShorts("/shorts/" + index);
   }

   // a short-array resource is its 16-bit values, high byte first; null when it is missing
   private static short[] readShorts(String path) {
      byte[] data = readResource(path);
      if (data == null) {
         return null;
      } else {
         short[] values = new short[data.length / 2];

         for(int i = 0; i < values.length; ++i) {
            values[i] = shortAt(data, 2 * i);
         }

         return values;
      }
   }

   private static short shortAt(byte[] data, int offset) {
      return (short)(data[offset] << 8 | data[offset + 1] & 255);
   }

   private static byte[] readResource(String path) {
      InputStream in = GameCanvas.class.getResourceAsStream(path);
      if (in == null) {
         return null;
      } else {
         try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();

            for(int b = in.read(); b != -1; b = in.read()) {
               bytes.write(b);
            }

            in.close();
            return bytes.toByteArray();
         } catch (IOException e) {
            return null;
         }
      }
   }

   /**
    * Walks the cells from one end of the line to the other; a '#' of the level map, or a cell
    * outside it, is a wall.
    */
   static boolean isLineClear(int x0, int y0, int x1, int y1) {
      if (levelRows == null) {
         levelRows = readLines("/level.txt");
      }

      int dx = Math.abs(x1 - x0);
      int dy = -Math.abs(y1 - y0);
      int stepX = x0 < x1 ? 1 : -1;
      int stepY = y0 < y1 ? 1 : -1;
      int error = dx + dy;

      while(!isWall(x0, y0)) {
         if (x0 == x1 && y0 == y1) {
            return true;
         }

         int twice = 2 * error;
         if (twice >= dy) {
            error += dy;
            x0 += stepX;
         }

         if (twice <= dx) {
            error += dx;
            y0 += stepY;
         }
      }

      return false;
   }

   private static boolean isWall(int x, int y) {
      return y < 0 || y >= levelRows.length || x < 0 || x >= levelRows[y].length() || levelRows[y].charAt(x) == '#';
   }

   private static String[] readLines(String path) {
      String text = new String(readResource(path));
      Vector lines = new Vector();
      int start = 0;

      for(int end = text.indexOf('\n'); end >= 0; end = text.indexOf('\n', start)) {
         lines.addElement(text.substring(start, end).trim());
         start = end + 1;
      }

      if (start < text.length()) {
         lines.addElement(text.substring(start).trim());
      }

      String[] rows = new String[lines.size()];
      lines.copyInto(rows);
      return rows;
   }
}
