/*
 * Models one board piece: a kind, a state, flags for marked, active, selected and highlighted, an
 * id, a value and a list of grid coordinates, on top of Actor's drawing properties. Kinds 1 to 6
 * have their own colors in colorOf and are the only kinds isValid accepts. Kind 7 is the one
 * reported as fixed, special and protected, and kind 0 counts as empty. States 5 and 6 lock a
 * block, states 1 and 2 make it convertible, and any positive state counts as bonus. save and load
 * write and read the same fixed field order, so a change to one must be made in the other.
 */
package game.board;

import app.engine.Saveable;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.utils.Array;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class Block extends Actor implements Saveable {

   private boolean active;
   private boolean highlighted;
   private int kind;
   private int id;
   private boolean marked;
   /**
    * Coordinates of the block, with an initial capacity of 16. copyFrom shares the Coord objects
    * rather than copying them.
    */
   private Array points;
   private boolean selected;
   private int state;
   private int value;

   public Block() {
      this.points = new Array(16);
      // resetAll does not touch highlighted or id, so highlighted is cleared separately below.
      this.resetAll(null);
      this.setState(0);
      this.setActive(false);
      this.setSelected(false);
      this.setHighlighted(false);
   }

   /**
    * Checks rows: returns true when each coordinate has the same row as the one before it. Empty
    * and single-element arrays return true.
    */
   public static boolean allSameKind(Array coords) {
      int size = coords.size;
      int i = 0;

      while(i < size - 1) {
         int row = ((Coord)coords.get(i)).row;
         ++i;
         if(row != ((Coord)coords.get(i)).row) {
            return false;
         }
      }

      return true;
   }

   /**
    * Maps kinds 1 to 6 to red, green, blue, yellow, magenta and orange. Any other kind, including
    * 0 and 7, gets white. The returned values are the shared Color constants.
    */
   public static Color colorOf(int kind) {
      Color color;
      if(kind != 1) {
         if(kind != 2) {
            if(kind != 3) {
               if(kind != 4) {
                  if(kind != 5) {
                     color = Color.WHITE;
                     if(kind == 6) {
                        color = Color.ORANGE;
                     }
                  } else {
                     color = Color.MAGENTA;
                  }
               } else {
                  color = Color.YELLOW;
               }
            } else {
               color = Color.BLUE;
            }
         } else {
            color = Color.GREEN;
         }
      } else {
         color = Color.RED;
      }

      return color;
   }

   private void setValue(int value) {
      this.value = value;
   }

   /**
    * value changes only while the second point is being added, when exactly one point is present:
    * adding points with values 5 then 7 leaves value 7, and any later points leave it alone.
    */
   public void addPoint(int row, int col, int value) {
      if(this.points.size == 1) {
         this.setValue(value);
      }

      this.points.add(new Coord(row, col));
   }

   /**
    * Same value rule as addPoint. The given Coord is stored itself, not a copy of it.
    */
   public void addPointWithValue(Coord point, int value) {
      if(this.points.size == 1) {
         this.setValue(value);
      }

      this.points.add(point);
   }

   /**
    * A null or invalid other block never matches, even when its kind is equal.
    */
   public boolean matchesColor(Block other) {
      return other != null && this.getKind() == other.getKind() && other.isValid();
   }

   /**
    * Locked blocks never reach an exit. Masks 256, 512, 1024 and 2048 accept kinds 1, 2, 3 and 7
    * respectively, and any other mask returns false.
    */
   public boolean reachesExit(int mask) {
      boolean locked = this.isLocked();
      boolean result = false;
      if(locked) {
         return false;
      } else if(mask != 256) {
         if(mask != 512) {
            if(mask != 1024) {
               if(mask != 2048) {
                  return false;
               } else {
                  if(this.getKind() == 7) {
                     result = true;
                  }

                  return result;
               }
            } else {
               if(this.getKind() == 3) {
                  result = true;
               }

               return result;
            }
         } else {
            if(this.getKind() == 2) {
               result = true;
            }

            return result;
         }
      } else {
         if(this.getKind() == 1) {
            result = true;
         }

         return result;
      }
   }

   public boolean isFixed() {
      return this.getKind() == 7;
   }

   public int getState() {
      return this.state;
   }

   public int getId() {
      return this.id;
   }

   public int getValue() {
      return this.value;
   }

   public Array getPoints() {
      return this.points;
   }

   /**
    * Returns 0 when points is null.
    */
   public int getPointCount() {
      Array points = this.points;
      int count;
      if(points == null) {
         count = 0;
      } else {
         count = points.size;
      }

      return count;
   }

   public int getKind() {
      return this.kind;
   }

   /**
    * Valid only for kinds 1 to 6 in states 0 to 2, so kind 7 and the locked states 5 and 6 are
    * never valid.
    */
   public boolean isValid() {
      boolean valid;
      if(this.kind >= 1 && this.kind <= 6) {
         int state = this.state;
         if(state >= 0 && state <= 2) {
            valid = true;
         } else {
            valid = false;
         }
      } else {
         valid = false;
      }

      return valid;
   }

   public boolean isBonus() {
      return this.state > 0;
   }

   public boolean isActive() {
      return this.active;
   }

   public boolean isSpecialBall() {
      return this.kind == 7;
   }

   public boolean isEmpty() {
      return this.getKind() == 0;
   }

   public boolean isMarked() {
      return this.marked;
   }

   /**
    * True only for states 1 and 2.
    */
   public boolean isConvertible() {
      int state = this.state;
      boolean result;
      if(state != 2 && state != 1) {
         result = false;
      } else {
         result = true;
      }

      return result;
   }

   public boolean isSelected() {
      return this.selected;
   }

   public boolean isHighlighted() {
      return this.highlighted;
   }

   public boolean isProtected() {
      return this.kind == 7;
   }

   @Override
   public void save(DataOutputStream stream) throws IOException {
      // A leading 0 int comes before the fields, and load reads and discards it.
      stream.writeInt(0);
      stream.writeInt(this.getKind());
      stream.writeInt(this.getState());
      stream.writeBoolean(this.isMarked());
      stream.writeBoolean(this.isActive());
      stream.writeBoolean(this.isSelected());
      stream.writeBoolean(this.isHighlighted());
      stream.writeInt(this.getValue());
      stream.writeInt(this.getId());
      int size = this.points.size;
      stream.writeInt(size);
      if(size > 0) {
         for(int i = 0; i < size; ++i) {
            ((Coord)this.points.get(i)).save(stream);
         }
      }

   }

   @Override
   public void load(DataInputStream stream) throws IOException {
      // reset clears kind, state, points, value and most flags before the stream fields are
      // applied. id and highlighted are not cleared by it but are overwritten from the stream.
      this.reset();
      stream.readInt();
      this.setKind(stream.readInt());
      this.setState(stream.readInt());
      this.setMarked(stream.readBoolean());
      this.setActive(stream.readBoolean());
      this.setSelected(stream.readBoolean());
      this.setHighlighted(stream.readBoolean());
      int value = stream.readInt();
      this.setId(stream.readInt());
      int count = stream.readInt();
      if(count > 0) {
         for(int i = 0; i < count; ++i) {
            Coord point = new Coord();
            point.load(stream);
            // The value is applied through addPointWithValue, which stores it only while the
            // second point is added. A block loaded with fewer than two points therefore keeps
            // value 0.
            this.addPointWithValue(point, value);
         }
      }

   }

   public boolean isLocked() {
      boolean locked;
      // Locked means state 5 or state 6.
      if(!this.isStateFive() && !this.isStateSix()) {
         locked = false;
      } else {
         locked = true;
      }

      return locked;
   }

   public boolean isStateFive() {
      boolean result;
      if(this.state == 5) {
         result = true;
      } else {
         result = false;
      }

      return result;
   }

   public boolean isStateSix() {
      boolean result;
      if(this.state == 6) {
         result = true;
      } else {
         result = false;
      }

      return result;
   }

   public void reset() {
      this.resetAll(null);
   }

   public void clearPoints() {
      this.points.clear();
      this.setValue(0);
   }

   /**
    * Overloads rather than overrides Actor.copyFrom. Points are cleared, then refilled with the
    * other block's Coord references. The value is copied after that, because clearPoints zeroes
    * it. A null argument leaves this block unchanged.
    */
   public void copyFrom(Block other) {
      if(other != null) {
         this.setKind(other.getKind());
         this.setMarked(other.isMarked());
         this.setState(other.getState());
         this.setId(other.getId());
         this.setActive(other.isActive());
         this.clearPoints();
         this.getPoints().addAll(other.getPoints());
         this.setValue(other.getValue());
         super.copyFrom(other);
         this.setSelected(other.isSelected());
         this.setHighlighted(other.isHighlighted());
      }
   }

   public void setState(int state) {
      this.state = state;
   }

   /**
    * A kind of 0 or below becomes 1, so init never produces an empty block.
    */
   public void init(int state, int kind) {
      this.resetAll(null);
      this.setState(state);
      int newKind = kind;
      if(kind <= 0) {
         newKind = 1;
      }

      this.setKind(newKind);
   }

   public void setActive(boolean active) {
      this.active = active;
   }

   /**
    * tag is not used. Id and highlighted are left untouched.
    */
   public void resetAll(String tag) {
      this.setKind(0);
      this.setState(0);
      this.clearPoints();
      this.setMarked(false);
      this.setActive(false);
      this.setSelected(false);
   }

   public void setMarked(boolean marked) {
      this.marked = marked;
   }

   public void setId(int id) {
      this.id = id;
   }

   /**
    * Clears the list and then adds one point. With the list empty, addPoint does not touch the
    * value, so it stays 0 from clearPoints.
    */
   public void setStart(int row, int col) {
      this.clearPoints();
      this.addPoint(row, col, 0);
   }

   public void setSelected(boolean selected) {
      this.selected = selected;
   }

   public void setBonusCreated(boolean selected, int state) {
      this.setSelected(selected);
      this.setState(state);
   }

   public void setHighlighted(boolean highlighted) {
      this.highlighted = highlighted;
   }

   public void setKind(int kind) {
      this.kind = kind;
   }
}
