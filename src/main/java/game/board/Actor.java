/*
 * Stores the transform, layer, visibility and tint of a drawable item and lets tween callbacks
 * drive its visibility. Color is kept twice: as a mutable Color owned by the actor and as
 * packedColor, an int form that setColor refreshes whenever it copies in a new color. Visibility
 * starts false and turns true when a tween completes, while a tween start calls the onReset hook
 * that subclasses may override.
 */
package game.board;

import com.badlogic.gdx.graphics.Color;
import aurelienribon.tweenengine.BaseTween;
import aurelienribon.tweenengine.TweenCallback;

/**
 * Holds position, size, scale, rotation, origin, layer and color, and reacts to tween callbacks through
 * onEvent.
 */
public class Actor implements TweenCallback {

   /**
    * Owned by this actor: setColor copies components into it rather than replacing it, so a
    * caller's Color object is never kept.
    */
   private Color color;
   /**
    * Packed from the color via toIntBits, and set to 0 after setColor(null).
    */
   public int packedColor;
   private float height;
   private float originX;
   private float originY;
   private float rotation;
   private float scaleX;
   private float scaleY;
   private int layer;
   private float width;
   private float x;
   private float y;
   private boolean visible;

   public Actor() {
      // Copied so that later writes into this actor's color never change the shared WHITE
      // constant.
      Color white = new Color(Color.WHITE);
      this.color = white;
      this.packedColor = white.toIntBits();
      this.setScale(1.0F, 1.0F);
      this.setRotation(0.0F);
      this.setVisible(false);
   }

   public void setScaleX(float scaleX) {
      this.scaleX = scaleX;
   }

   public void setScaleY(float scaleY) {
      this.scaleY = scaleY;
   }

   /**
    * Copies every stored property except the origin, so originX and originY keep this actor's
    * values. Visibility is read through isFinished, which returns the visible flag.
    */
   public void copyFrom(Actor other) {
      this.setX(other.getX());
      this.setY(other.getY());
      this.setLayer(other.getLayer());
      this.setWidth(other.getWidth());
      this.setHeight(other.getHeight());
      this.setScale(other.getScaleX(), other.getScaleY());
      this.setRotation(other.getRotation());
      this.setColor(other.getColor());
      this.setVisible(other.isFinished());
   }

   public void setWidth(float width) {
      this.width = width;
   }

   public void setX(float x) {
      this.x = x;
   }

   public void setY(float y) {
      this.y = y;
   }

   public void setLayer(int layer) {
      this.layer = layer;
   }

   /**
    * Callback type COMPLETE makes the actor visible, START calls onReset; other types are ignored.
    */
   @Override
   public void onEvent(int type, BaseTween<?> source) {
      if(type == COMPLETE) {
         this.setVisible(true);
      } else if(type == START) {
         this.onReset();
      }

   }

   /**
    * Reports the visible flag, which onEvent sets when a tween completes.
    */
   public boolean isFinished() {
      return this.visible;
   }

   public Color getColor() {
      return this.color;
   }

   public float getOriginY() {
      return this.originY;
   }

   public float getOriginX() {
      return this.originX;
   }

   public float getHeight() {
      return this.height;
   }

   public float getRotation() {
      return this.rotation;
   }

   public float getScaleX() {
      return this.scaleX;
   }

   public float getScaleY() {
      return this.scaleY;
   }

   public float getWidth() {
      return this.width;
   }

   public float getX() {
      return this.x;
   }

   public float getY() {
      return this.y;
   }

   public int getLayer() {
      return this.layer;
   }

   /**
    * Empty hook run when a tween starts, for subclasses to override.
    */
   protected void onReset() {}

   public void setVisible(boolean visible) {
      this.visible = visible;
   }

   public void setOriginY(float originY) {
      this.originY = originY;
   }

   public void setOriginX(float originX) {
      this.originX = originX;
   }

   public void setHeight(float height) {
      this.height = height;
   }

   public void setPosition(float x, float y) {
      this.setX(x);
      this.setY(y);
   }

   public void setRotation(float rotation) {
      this.rotation = rotation;
   }

   public void setScale(float scaleX, float scaleY) {
      this.setScaleX(scaleX);
      this.setScaleY(scaleY);
   }

   /**
    * packedColor is cleared first, so a null color leaves 0 there while the components of color
    * stay as they were. Otherwise r, g, b and a are copied into the owned Color and packed again
    * from the argument.
    */
   public void setColor(Color newColor) {
      this.packedColor = 0;
      if(newColor != null) {
         Color current = this.color;
         current.a = newColor.a;
         current.r = newColor.r;
         current.g = newColor.g;
         current.b = newColor.b;
         this.packedColor = newColor.toIntBits();
      }
   }
}
