/*
 * Four-row option menu: a title, a blank row, the current value row and the row with that value's
 * chosen label. values holds one string per item slot, and selection holds, for each slot, an
 * index into labels, or -1. clearItems has to run before addOption and setItem, because it creates
 * the arrays they fill. handleKey moves focus between rows 0, 2 and 3, moves the cursor over
 * non-null values on row 2, and cycles the label index on row 3. draw copies the cursor's value
 * and label into rows 2 and 3 and paints all rows centered.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class OptionMenu {
   private String[] labels;
   private String[] values;
   /**
    * One label index per value slot; noSelection marks a slot without one.
    */
   private byte[] selection;
   /**
    * Offset added to the index in setItem and valueAt.
    */
   private int firstItem;
   private Font font;
   private String[] rows;
   private int width;
   private int height;
   public byte optionCount;
   public byte valueCount;
   private int labelIndex = 0;
   /**
    * Set by setItem when the option is 12; focus cannot reach row 3 while the cursor's value
    * equals it, and cycleValue skips any label equal to defaultLabel.
    */
   private String selectedLabel = "";
   private String defaultLabel = "";
   public static final int noSelection = -1;
   private int cursor;
   public int focusRow;
   public static final byte valueNone = 0;
   public static final byte valueOn = 1;
   public static final byte valueOff = 2;
   public static final byte valueLast = 3;

   public OptionMenu(byte optionCount, byte valueCount, byte firstItem, String title, GameCanvas canvas) {
      this.optionCount = optionCount;
      this.valueCount = valueCount;
      this.firstItem = firstItem;
      // Rows 2 and 3 are filled on each draw.
      this.rows = new String[4];
      this.rows[0] = title;
      this.rows[1] = "";
      this.width = canvas.screenWidth;
      this.height = canvas.screenHeight;
      this.font = GameCanvas.smallFont;
   }

   public void clearItems() {
      this.labelIndex = 0;
      this.labels = new String[this.optionCount];
      this.values = new String[this.valueCount];
      this.selection = new byte[this.valueCount];

      for(int i = 0; i < this.selection.length; ++i) {
         this.selection[i] = noSelection;
      }

   }

   /**
    * Labels fill slots from 0 up; more than optionCount calls runs past the array.
    */
   public void addOption(String label) {
      this.labels[this.labelIndex] = label;
      ++this.labelIndex;
   }

   public void setItem(int index, String value, int option) {
      if (option == 12) {
         this.selectedLabel = value;
         this.defaultLabel = this.labels[option];
      }

      // Slot index plus firstItem: with firstItem 2, setItem(0, ...) writes slot 2.
      this.selection[index + this.firstItem] = (byte)option;
      this.values[index + this.firstItem] = value;
   }

   /**
    * Moves the cursor forward to the first non-null value; if there is none, it ends at
    * values.length.
    */
   public void skipEmpty() {
      while(this.cursor < this.values.length && this.values[this.cursor] == null) {
         ++this.cursor;
      }

   }

   /**
    * Marks each label index used by any slot and returns the first unused label; with 3 labels and
    * selections {0, 2, -1}, it returns labels[1], and null when all are used.
    */
   public String findUnused() {
      boolean[] used = new boolean[this.optionCount];

      byte option;
      for(int i = 0; i < this.selection.length; ++i) {
         option = this.selection[i];
         if (option != noSelection) {
            used[option] = true;
         }
      }

      for(int i = 0; i < used.length; ++i) {
         if (!used[i]) {
            return this.labels[i];
         }
      }

      return null;
   }

   /**
    * The live array, not a copy; setValues likewise stores the array passed in.
    */
   public byte[] getValues() {
      return this.selection;
   }

   public void setValues(byte[] selection) {
      this.selection = selection;
   }

   public int valueAt(int index) {
      index += this.firstItem;
      if (index >= 0 && index < this.selection.length) {
         return this.selection[index];
      } else {
         // Indexes outside the slots, after adding firstItem, report noSelection.
         return noSelection;
      }
   }

   public void handleKey(int key) {
      switch(key) {
      case 0:
         // Row 1 is the blank row, so stepping up from row 2 lands on row 0, and row 0 is the
         // floor.
         --this.focusRow;
         if (this.focusRow < 0) {
            this.focusRow = 0;
         } else if (this.focusRow == 1) {
            this.focusRow = 0;
         }
         break;
      case 1:
         switch(this.focusRow) {
         case 2:
            --this.cursor;
            if (this.cursor < 0) {
               this.cursor = this.values.length - 1;
            }

            // Steps back to the previous non-null value. If it falls off the start, it searches
            // again from the end, so the cursor wraps; with every value null, it ends at -1.
            while(this.cursor >= 0 && this.values[this.cursor] == null) {
               --this.cursor;
            }

            if (this.cursor < 0 || this.values[this.cursor] == null) {
               this.cursor = this.values.length - 1;

               while(this.cursor >= 0 && this.values[this.cursor] == null) {
                  --this.cursor;
               }
            }
            break;
         case 3:
            this.cycleValue(key);
         }
         break;
      case 2:
         switch(this.focusRow) {
         case 2:
            ++this.cursor;
            if (this.cursor >= this.values.length) {
               this.cursor = 0;
            }

            // Mirror of the backward search: it wraps to the first non-null value, or ends at
            // values.length when all are null.
            while(this.cursor < this.values.length && this.values[this.cursor] == null) {
               ++this.cursor;
            }

            if (this.cursor >= this.values.length || this.values[this.cursor] == null) {
               this.cursor = 0;

               while(this.cursor < this.values.length && this.values[this.cursor] == null) {
                  ++this.cursor;
               }
            }
            break;
         case 3:
            this.cycleValue(key);
         }
         break;
      case 3:
         // Moving down from row 0 skips the blank row to row 2, and row 3 is the ceiling.
         ++this.focusRow;
         if (this.focusRow >= this.rows.length) {
            this.focusRow = this.rows.length - 1;
         } else if (this.focusRow == 1) {
            this.focusRow = 2;
         }

         // An item whose value equals selectedLabel can't focus row 3, so its label can't be
         // cycled.
         if (this.values[this.cursor].equals(this.selectedLabel) && this.focusRow == 3) {
            this.focusRow = 2;
         }
         break;
      default:
         throw new RuntimeException();
      }

   }

   /**
    * Key 2 steps to the next label index and key 1 to the previous, wrapping at both ends. Landing
    * on defaultLabel jumps to 0 going up or to length - 2 going down: with 5 labels and the
    * default at 4, going up from 3 gives 0 and going down from 0 gives 3.
    */
   private void cycleValue(int key) {
      byte current = this.selection[this.cursor];
      if (current == noSelection) {
         throw new RuntimeException("mist");
      } else {
         int next;
         if (key == 2) {
            next = current + 1;
         } else {
            next = current - 1;
         }

         if (next >= this.labels.length) {
            next = 0;
         } else if (next < 0) {
            next = this.labels.length - 1;
         }

         if (this.labels[next].equals(this.defaultLabel)) {
            if (key == 2) {
               next = 0;
            } else {
               next = this.labels.length - 2;
            }
         }

         this.selection[this.cursor] = (byte)next;
      }
   }

   /**
    * With height 320, top = 38 + 320 / 4 = 118, and rows are drawn at 118, 138, 158 and 178. The
    * focused row gets tight brackets when blink is set and spaced ones otherwise. The return value
    * is false once the focused row was drawn with blink; if focusRow matches no row, blink comes
    * back unchanged.
    */
   public boolean draw(Graphics graphics, boolean blink) {
      String text = null;
      graphics.setFont(this.font);
      this.rows[2] = this.values[this.cursor];
      this.rows[3] = this.labels[this.selection[this.cursor]];
      int top = 38 + this.height / this.rows.length;

      for(int i = 0; i < this.rows.length; ++i) {
         String row = this.rows[i];
         if (i == this.focusRow) {
            if (blink) {
               text = ">" + row + "<";
               blink = false;
            } else {
               text = "> " + row + " <";
            }

            graphics.drawString(text, this.width / 2, top + i * 20, Graphics.HCENTER | Graphics.BASELINE);
         } else {
            graphics.drawString("  " + row + "  ", this.width / 2, top + i * 20, Graphics.HCENTER | Graphics.BASELINE);
         }
      }

      return blink;
   }
}
