/*
 * Widget that draws one Drawable inside its margins, built through static factories that set
 * anchor, offset, margin and an optional action listener before attaching the graphic. Attaching a
 * graphic sizes the content to the graphic's minimum size. A phase in 0..1 is advanced by
 * advancePhase and turned into a horizontal drift by updateOffset, which draw subtracts from the
 * graphic position. Pressing forwards the new state to graphics that implement ToggleListener.
 */
package app.dialog;

import animation.Drawable;
import animation.FlippableDrawable;
import animation.TextureRegionDrawable;
import app.graphics.GameState;
import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Rectangle;

public class ImageActor extends BaseWidget
{
     //how far does graphic drift from base, normally its 0 as the effect requires sprite to remain static during render 
     public float driftX = 0f;
     
     //how far does graphic drift from base, normally its 0 as the effect requires sprite to remain static during render 
     public float driftY = 0f;
     
     protected Drawable graphic;
     
     private double phase;
     
     /**
      * Protected so instances come from the factories or subclasses.
      */
     protected ImageActor()
     {
           
     }
     
    
     
     protected static void configure(BaseWidget widget, float xoffset, float yoffset, int align, float margin, ActionListener listener)
     {
           widget.setAnchor(align );
           widget.setOffset(xoffset, yoffset);
           widget.setMargin(margin);
           widget.setActionListener(listener);
     }
     
     public static ImageActor ofRegion(TextureRegion region, float xoffset, float yoffset, int align, float margin)
     {
           TextureRegionDrawable graphic = new TextureRegionDrawable(region);
           
           return ofGraphic( graphic, xoffset, yoffset, align, margin );
     }
     
     public static ImageActor ofGraphic(Drawable graphic, float xoffset, float yoffset, int align, float margin)
     {
           ImageActor actor = allocate( xoffset, yoffset, align, margin, null);
           actor.setGraphic( graphic );
           
           return actor;
     }
      
     /**
      * Shared by all factories: builds a bare actor with layout settings applied, and the caller
      * attaches the graphic.
      */
     private static ImageActor allocate(float xoffset, float yoffset, int align, float margin, ActionListener listener)
     {
          ImageActor actor = new ImageActor();
          
          configure( actor, xoffset, yoffset, align, margin, listener );
        
          return actor;
     }
     
     public static ImageActor ofAsset(FlippableDrawable asset, float xoffset, float yoffset,int align, float margin, ActionListener action)
     {
          ImageActor actor = allocate( xoffset, yoffset, align, margin, action);
          
          actor.setGraphic( asset );
          
          return actor;
     }
     
     public void setGraphic(Drawable graphic)
     {
           this.graphic = graphic;
           
           if(graphic != null)
           {
              // A null graphic leaves the previous content size in place; only updateSize runs.
              setContentSize( graphic.getMinWidth(), graphic.getMinHeight() );
           }
           
           updateSize();
     }
     
     public void advancePhase(double delta)
     {
            //reset when outside the 0-1 range
            if(phase < 0 || phase > 1)
            {
                // An out-of-range phase is reset without adding delta, so that call produces no
                // advance.
                phase = 0;
                return;
            }
    
            // 0.8 plus 0.5 gives 1.3, which wraps to 0.3; a delta of 2.7 from 0.5 wraps twice to
            // 0.2, while exactly 1 is kept.
            phase += delta;
    
             //wrap back into the 0-1 range
            while(phase > 1) phase -= 1.0d;
    }
     
     /**
      * For example, offsetX 40 at phase 0.25 gives driftX = 10.
      */
     public void updateOffset(float offsetX)
     {
          //offset is a function of phase, stored so it is not calculated within the draw call
          driftX = offsetX * (float) phase;
     }
     
     
     @Override
     protected void drawContent(Camera camera, SpriteBatch batch, float deltaTime, Rectangle scissor)
     {     
           super.drawContent(camera, batch, deltaTime, scissor);
          
           Drawable graphic = this.graphic;
           
           if( graphic != null )
           {
                 // Drift is subtracted, so a positive driftX moves the graphic left of its margin
                 // position.
                 graphic.draw( batch, getMarginLeft() - driftX, getMarginBottom() - driftY, getContentWidth(), getContentHeight() );
           }
              
           
     }
     
     @Override
     public void setPressed(boolean pressed)
     {
         super.setPressed(pressed);
         
         // Lets a graphic change its look with the pressed state.
         if( getGraphic() instanceof ToggleListener )
         {
              ((ToggleListener)getGraphic()).onToggle( pressed );
         }
     }
     
     @Override
     protected float getDragThreshold()
     {
         // Half the icon size from GameState.
         return (float) GameState.getIconSize() / 2;
     }
     
     public void dispose()
     {
          super.dispose();
          // Drops the graphic reference after base disposal; the content size keeps its last
          // value.
          this.setGraphic( null );
     }
     
     
     
     
     public Drawable getGraphic() {
        return graphic;
    }



}
