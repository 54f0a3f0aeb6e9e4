/*
 * Lets the tween engine read and write Actor properties as float arrays, keyed by an integer tween
 * type. readValues fills the array and returns how many slots the tween should animate.
 * writeValues applies the animated values back through the actor's setters or directly into its
 * Color.
 */
package game.board;

import com.badlogic.gdx.graphics.Color;
import aurelienribon.tweenengine.TweenAccessor;

public class ActorAccessor implements TweenAccessor<Actor> {

   @Override
   public int getValues(Actor target, int type, float[] values) {
      return this.readValues(target, type, values);
   }

   @Override
   public void setValues(Actor target, int type, float[] values) {
      this.writeValues(target, type, values);
   }

   /**
    * Type 1 is position and type 2 is position measured from the centre. Then 3 is scale, 4
    * rotation, 5 alpha, 6 layer, 7 tint and 8 origin. Unknown types return -1. The array must hold
    * at least four slots for type 7.
    */
   public int readValues(Actor actor, int type, float[] values) {
      switch(type) {
      case 1:
         values[0] = actor.getX();
         values[1] = actor.getY();
         return 2;
      case 2:
         // Centre point: an actor at x 10 with width 4 reports 12.
         values[0] = actor.getX() + actor.getWidth() / 2.0F;
         values[1] = actor.getY() + actor.getHeight() / 2.0F;
         return 2;
      case 3:
         values[0] = actor.getScaleX();
         values[1] = actor.getScaleY();
         return 2;
      case 4:
         values[0] = actor.getRotation();
         return 1;
      case 5:
         values[0] = actor.getColor().a;
         return 1;
      case 6:
         values[0] = actor.getLayer();
         return 1;
      case 7:
         values[0] = actor.getColor().r;
         values[1] = actor.getColor().g;
         values[2] = actor.getColor().b;
         values[3] = actor.getColor().a;
         return 3;
      case 8:
         values[0] = actor.getOriginX();
         values[1] = actor.getOriginY();
         return 2;
      default:
         return -1;
      }
   }

   /**
    * Unknown types change nothing. Only types 1 and 2 fall through to setPosition, while the rest
    * return after their own setter.
    */
   public void writeValues(Actor actor, int type, float[] values) {
      float x;
      float y;
      switch(type) {
      case 1:
         x = values[0];
         y = values[1];
         break;
      case 2:
         // Undoes the centre offset from readValues: writing 12 for an actor of width 4 puts x
         // back at 10.
         x = values[0] - actor.getWidth() / 2.0F;
         y = values[1] - actor.getHeight() / 2.0F;
         break;
      case 3:
         actor.setScale(values[0], values[1]);
         return;
      case 4:
         actor.setRotation(values[0]);
         return;
      case 5:
         Color color = actor.getColor();
         color.set(color.r, color.g, color.b, values[0]);
         return;
      case 6:
         // Truncated toward zero, so a tweened 2.7 becomes layer 2.
         actor.setLayer((int)values[0]);
         return;
      case 7:
         Color tint = actor.getColor();
         // Keeps the current alpha, so this type only changes r, g and b.
         tint.set(values[0], values[1], values[2], tint.a);
         // Passing the actor's own Color back in repacks packedColor from the new components.
         actor.setColor(tint);
         return;
      case 8:
         actor.setOriginX(values[0]);
         actor.setOriginY(values[1]);
         return;
      default:
         return;
      }

      actor.setPosition(x, y);
   }
}
