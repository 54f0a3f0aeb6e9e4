/*
 * Draws a single line of text from a font cache, centred on a given point. setText stores the text
 * in a reusable builder and rebuilds the glyph layout and cached glyphs only when the content
 * changes. draw then just sets color and position and renders what is cached. setOffset shifts the
 * text away from the centre on each later draw.
 */
package game.board;

import app.engine.FontBundle;
import app.render.ResourceLoader;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFontCache;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;

public class BitmapLabel {

   private BitmapFontCache fontCache;
   private final com.badlogic.gdx.utils.StringBuilder text = new com.badlogic.gdx.utils.StringBuilder();
   private GlyphLayout layout;
   private float offsetX;
   private float offsetY;

   public BitmapLabel(FontBundle fonts) {
      this.fontCache = new BitmapFontCache(fonts.getFont());
      this.layout = new GlyphLayout();
   }

   /**
    * Measures the text first, then fills the cache at origin 0,0; draw later moves it to its final
    * place.
    */
   private void updateLayout() {
      this.layout.setText(this.fontCache.getFont(), this.text);
      this.fontCache.setText(this.layout, 0.0F, 0.0F);
   }

   public void draw(ResourceLoader loader, SpriteBatch batch, float centerX, float centerY, Color color) {
      // Empty text draws nothing, which includes any draw before the first setText.
      if(this.text.length == 0) {
         return;
      }

      this.fontCache.setColors(color);
      float width = this.layout.width;
      float height = this.layout.height;
      // Centres using the layout size from updateLayout: a 40 by 10 layout centred at 100,50
      // starts at 80,45 before the offset is added.
      this.fontCache.setPosition(centerX - width / 2.0F + this.getOffsetX(), centerY - height / 2.0F + this.getOffsetY());
      this.fontCache.draw(batch);
   }

   public float getOffsetX() {
      return this.offsetX;
   }

   public float getOffsetY() {
      return this.offsetY;
   }

   public void setOffset(float offsetX, float offsetY) {
      this.offsetX = offsetX;
      this.offsetY = offsetY;
   }

   public void setText(CharSequence newText) {
      // Both branches copy into the owned builder, so the caller may reuse its own object
      // afterwards.
      if(newText instanceof com.badlogic.gdx.utils.StringBuilder) {
         if(this.text.equals(newText)) {
            return;
         }

         this.text.setLength(0);
         this.text.append((com.badlogic.gdx.utils.StringBuilder)newText);
      } else {
         CharSequence value = newText;
         // Null is treated as empty text.
         if(newText == null) {
            value = "";
         }

         if(this.textEquals(value)) {
            return;
         }

         this.text.setLength(0);
         this.text.append(value);
      }

      this.updateLayout();
   }

   /**
    * Compares against the builder's backing array up to its used length, without building a
    * String.
    */
   public boolean textEquals(CharSequence other) {
      com.badlogic.gdx.utils.StringBuilder current = this.text;
      int length = current.length;
      char[] chars = current.chars;
      if(length != other.length()) {
         return false;
      } else {
         for(int i = 0; i < length; ++i) {
            if(chars[i] != other.charAt(i)) {
               return false;
            }
         }

         return true;
      }
   }
}
