/*
 * Holds a grid position and a count, and provides two static lookups that turn small input codes
 * into block state and kind codes.
 */
package game.board;

public class Cursor {

   private int count;
   private Coord position;

   public Cursor() {
      this.position = new Coord();
   }

   /**
    * Maps 1 to 1, 2 to 2, 3 to 6 and 4 to 5, and anything else to 0. Codes 5 and 6 are the states
    * that Block.isLocked treats as locked.
    */
   public static int toStateCode(int value) {
      int code = 1;
      if(value != 1) {
         if(value == 2) {
            code = 2;
         } else if(value == 3) {
            code = 6;
         } else if(value == 4) {
            code = 5;
         } else {
            code = 0;
         }
      }

      return code;
   }

   /**
    * Maps 1 to 4 to 2, 5 to 1, and anything else to 0.
    */
   public static int toKindCode(int value) {
      int code;
      if(value != 1 && value != 2 && value != 3 && value != 4) {
         if(value == 5) {
            code = 1;
         } else {
            code = 0;
         }
      } else {
         code = 2;
      }

      return code;
   }

   public Coord getPosition() {
      return this.position;
   }

   public int getCount() {
      return this.count;
   }
}
