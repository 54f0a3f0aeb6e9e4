/*
 * Scores a candidate move between a start cell and an end cell and keeps per-group statistics for
 * it. evaluate sets score to the best group size plus a shape bonus. It also tallies the first
 * three groups into the fixed MatchStats slots and resets any slot without a group. Nodes sort by
 * score in descending order, and getPriorityLevel sorts the score into buckets.
 */
package game.board;

public class SortableNode implements Comparable {

   public MatchStats[] children;
   public Coord start;
   public Coord end;
   public int score;

   protected SortableNode() {
      this.start = new Coord();
      this.end = new Coord();
      // Exactly three slots, created once here and reused by reset and evaluate.
      this.children = new MatchStats[3];
      int i = 0;

      while(true) {
         MatchStats[] stats = this.children;
         if(i >= stats.length) {
            return;
         }

         stats[i] = new MatchStats();
         ++i;
      }
   }

   public SortableNode(int startRow, int startCol, int endRow, int endCol) {
      this();
      this.start.row = startRow;
      this.start.col = startCol;
      this.end.row = endRow;
      this.end.col = endCol;
   }

   /**
    * Higher scores sort first, and a null other compares as equal.
    */
   public int compareByScore(SortableNode other) {
      return other != null?other.score - this.score:0;
   }

   @Override
   public int compareTo(Object other) {
      return this.compareByScore((SortableNode)other);
   }

   /**
    * Scores above 100 give 5, scores from 51 to 100 give 6, scores from 26 to 50 give 3, and 25 or
    * less give 0.
    */
   public int getPriorityLevel() {
      int score = this.score;
      int level = 0;
      if(score > 100) {
         level = 5;
      } else if(score > 50) {
         level = 6;
      } else if(score > 25) {
         level = 3;
      }

      return level;
   }

   public void reset() {
      this.start.clear();
      this.end.clear();
      int i = 0;

      while(true) {
         MatchStats[] stats = this.children;
         if(i >= stats.length) {
            return;
         }

         stats[i].reset();
         ++i;
      }
   }

   public void evaluate(GemGroupList groups, BoardGrid board) {
      int groupCount = groups.size;
      this.score = 0;

      int i;
      int groupScore;
      for(i = 0; i < groupCount; ++i) {
         MatchList match = groups.get(i);
         groupScore = match.size;
         int shapeType = match.getShapeType();
         // Bonus depends on the shape of the match
         if(shapeType != 0) {
            // Shapes 1 and 2 add 25, shape 5 adds 100 and shape 6 adds 50, while shape 0 or any
            // other shape adds nothing. A group of 3 with shape 5 scores 103, which gives priority
            // level 5.
            if(shapeType != 1 && shapeType != 2) {
               if(shapeType != 5) {
                  if(shapeType == 6) {
                     groupScore += 50;
                  }
               } else {
                  groupScore += 100;
               }
            } else {
               groupScore += 25;
            }
         }

         // Keeps the highest group score rather than a sum, so with no groups the score stays 0.
         if(this.score < groupScore) {
            this.score = groupScore;
         }
      }

      i = 0;

      while(true) {
         MatchStats[] stats = this.children;
         if(i >= stats.length) {
            return;
         }

         // Groups past the third still count toward score but get no stats slot.
         if(i < groupCount) {
            stats[i].tally(groups.get(i), board);
         } else {
            stats[i].reset();
         }

         ++i;
      }
   }
}
