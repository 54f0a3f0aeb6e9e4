/*
 * Draws a progress bar whose 0..1 value maps onto three tiers at 0.5, 0.75 and 1. setLevelProgress
 * turns a level and ascending tier requirements into that value. setProgress stores it and passes
 * it to the fill graphic as its scale. The setters keep the fill's scale and orientation in step
 * with progress and vertical in either call order. drawContent draws the background inside the
 * margins, then two ticks, the fill and finally three thumbs in an inner box inset by the padding.
 */
package app.dialog;

import animation.BaseDrawable;
import animation.Drawable;
import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Rectangle;

/**
 * Bar whose fill, ticks and thumbs are placed at tier fractions. When vertical, it is drawn
 * flipped, with the ticks and thumbs laid out vertically.
 */
public class ProgressBar extends BaseWidget 
{
        //range 0 1
        private float progress;
        
        /**
         * Drawn across the full area inside the margins, ignoring the padding.
         */
        private Drawable background;
        
        /**
         * Fill graphic whose scale mirrors progress; BaseDrawable provides the setScale and
         * setVertical it needs.
         */
        private BaseDrawable valueGraphic;
        
        //graphics for the thumbs below and above the progress
        private Drawable onGraphic;
        
        private Drawable offGraphic;
        
        private Drawable tickGraphic;
        
        private float padding;
        
        /**
         * Side length of each thumb, also used to centre and inset the thumbs.
         */
        private float thumbSize;
        
        private boolean vertical;
        
        /**
         * Index 0 gives 0.5, 1 gives 0.75, and any other index, negative ones included, gives 1.
         */
        public static float tierScale( int i )
        {
            if ( i == 0 )
            {
                return 0.5f;
            }
            
            if( i == 1 )
            {
                return 0.75f;
            }
            
            return 1;
         
        }
        
        public void setProgress(float progress)
        {
            // No clamping is applied; the value is stored and scaled as given.
            this.progress = progress;  
            
            if( valueGraphic != null )
            {
                  valueGraphic.setScale( progress );
            }
        }
        
        public void setLevelProgress(int level, int[] levelRequirements)
        {
              int len = levelRequirements.length;
              // Stays 1 when the level meets every requirement or the array is empty.
              float progress = 1;
              
              for( int i = 0; i < len; i++ )
              {
                   // The first requirement above the level picks the tier being filled.
                   if( level < levelRequirements[i] )
                   {
                         int prev = 0;
                         
                         if( i > 0 )
                         {
                              prev = levelRequirements[i-1];
                         }
                         
                         int diff = levelRequirements[i] - prev;
                         
                         float upperScale = tierScale( i );
                         
                        //lower bound is the previous tier, zero for the first
                        float lowerScale = ( i > 0 ? tierScale(i-1) : 0);
                        
                        // With requirements 10, 20, 40 and level 15, tier 1 is chosen: prev 10,
                        // diff 10, progress 0.5 + 0.25 * 5 / 10 = 0.625; level 5 gives 0 + 0.5 * 5
                        // / 10 = 0.25. Multiplying the float span first keeps the division in
                        // floating point.
                        if(diff > 0)
                        {
                             //how much point inside level soo far
                             progress = lowerScale + (upperScale - lowerScale) * (level - prev) / diff ;
                             
                        }
                        else
                        {
                              //if the diff is zero then something very wrong
                                 progress = 1; 
                        }
                        
                        
                        // Only the first matching tier counts.
                        break;
                   }
                   
              }
              
              setProgress( progress  );
               
        }
        
        public void setValueGraphic( BaseDrawable valueGraphic)
        {
             this.valueGraphic = valueGraphic;
             
             if(valueGraphic != null )
             {
                   //ensure scale is same as progress scale
                   valueGraphic.setScale( getProgress() );
                   // Orientation is synced too, so setVertical may be called before or after the
                   // fill is set.
                   valueGraphic.setVertical ( isVertical() );
             }
        }
        
        public void setPadding( float padding)
        {
              this.padding = padding;
        }
        
        public void setStateGraphics(Drawable on, Drawable off)
        {
               this.onGraphic = on;
               this.offGraphic = off;
               
               //thumb size follows the width of the on graphic
               if( onGraphic != null )
               {
                       // A null on graphic leaves thumbSize unchanged, and setThumbSize can
                       // override it afterwards.
                       setThumbSize(onGraphic.getMinWidth() );
               }
        }
        
        public void setThumbSize(float thumb)
        {
              this.thumbSize = thumb;
        }
       
        public void setVertical(final boolean vertical) 
        {
                this.vertical = vertical;
                
                if( valueGraphic != null )
                {
                      valueGraphic.setVertical( vertical );
                }
         
       
        }
        
        @Override
        protected void drawContent(Camera camera, SpriteBatch batch, float delta, Rectangle clipBounds)
        {
               super.drawContent(camera, batch, delta, clipBounds);
               
               float width = getWidth() - getMarginLeft() - getMarginRight();
               float height = getHeight() - getMarginTop() - getMarginBottom();
               
               Drawable background = this.background;
               
               if( background != null)
                {
                     background.draw(batch, getMarginLeft(), getMarginBottom(), width, height );
                }
                      
               float x = getMarginLeft() + getPadding();
                    
               float y = getMarginBottom() + getPadding();
                        
                // Inner box: a 300-wide bar with margins of 10 on each side and padding 5 gives
                // statusWidth 270 starting at x 15.
                float statusWidth = width - getPadding() *2;
                
                float statusHeight  = height - getPadding() *2;
                   
                // Ticks mark only tiers 0 and 1; the full mark at 1 gets none.
                int ticks = 2;
                for( int i = 0; i < ticks; i++ )
                {
                    // Vertical ticks are measured down from the top, so the 0.75 tick sits a
                    // quarter of the height above the bottom.
                    if(isVertical())
                    {
                         if(tickGraphic != null && i < ticks )
                         {
                              //from top to half
                              float yoffset = y + statusHeight  * (1 - tierScale(i) ) + 2;
                             
                              //height 2
                              tickGraphic.draw( batch, x, yoffset, statusWidth, 2);
                         }
                    }
                    else
                    {
                        // Horizontal ticks are 2-wide lines; in the 270-wide box the first is at
                        // 15 + 270 * 0.5 - 2 = 148.
                        if(tickGraphic != null && i < ticks )
                         {
                              //from left, at half and three quarters
                              float xoffset = (x + statusWidth * tierScale(i) ) - 2;
                             
                              //width 2
                              tickGraphic.draw( batch, xoffset, y , 2, statusHeight );
                         }
                    }
                       
                }
                        
                // Drawn after the ticks, so the fill lies over them.
                if( valueGraphic != null )
                {
                     valueGraphic.draw( batch, x, y, statusWidth, statusHeight );
                }
                
                if(getOnGraphic() != null )
                {
                    // Thumbs need both state graphics; with only one set, none are drawn.
                    if( offGraphic != null )
                    {
                            //draw thumbs
                            for( int i = 0; i < 3; i++ )
                            {
                                float xoffset ;
                                float yoffset ;
                                
                                // Thumbs at tiers the progress has not yet passed use onGraphic:
                                // at progress 0.6 the 0.5 thumb uses offGraphic, and the 0.75 and
                                // 1 thumbs use onGraphic.
                                Drawable graphic = (getProgress() < tierScale(i) ? onGraphic : offGraphic );
                                
                                // Vertical thumbs start a quarter of their size inside the right
                                // edge and centre 4 units above each tier line. Horizontal thumbs
                                // centre on the tier's x and start a quarter of their size below
                                // the top edge, so most of each thumb overhangs the bar.
                                if(isVertical())
                                {
                                    //right hand side 
                                    xoffset = (x + statusWidth - thumbSize / 4); 
                                    yoffset = y + statusHeight * (1 - tierScale(i) ) - thumbSize / 2 + 4;
                                }
                                else
                                {
                                   //at right spot
                                   xoffset = x + tierScale(i) * statusWidth - thumbSize / 2;
                                    
                                   //top edge
                                   yoffset = y +  statusHeight - thumbSize/ 4 ;
                                }
                                
                                graphic.draw( batch,  xoffset, yoffset, thumbSize, thumbSize);
                                                   
                            }

                      }
                      
                 }
                           
         }


        public float getProgress() {
            return progress;
        }


        public float getPadding() {
            return padding;
        }


        public Drawable getOnGraphic() {
            return onGraphic;
        }


        public boolean isVertical() {
            return vertical;
        }
            
        public void setTickGraphic(Drawable tick)   
        {
              this.tickGraphic = tick;
        }     

        public void setBackground(Drawable background)
        {
              this.background = background;
        }
}
