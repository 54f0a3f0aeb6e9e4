/*
 * Scrollable viewport that clips its drawing to its own bounds and lets the user drag a single
 * child around inside it. addChild wires the first child to report drags back to onDrag. onDrag
 * clamps the child's new position with maxOffset of overscroll, then snaps on press, eases toward
 * a target on plain moves, or settles back inside the bounds with no overscroll through
 * animateChildTo on the isStart event. The eased move is driven from draw: setTarget arms
 * animTimer at 1, and each draw's animateStep pulls animPosition toward target and places the
 * child there. position, target and animPosition are shared with subclasses such as ScrollList.
 */
package app.dialog;

import game.board.Actor;
import game.board.SpriteEffects;
import app.engine.GameHost;
import app.engine.GameUtils;
import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.utils.ScissorStack;
import com.badlogic.gdx.utils.Array;

public class DragPane extends DialogWindow implements BaseWidget.DragListener
{
       /**
        * Overscroll allowed past either edge while dragging; the settle step and scrollBy clamp
        * with 0 instead.
        */
       private float maxOffset;
       
       /**
        * Eased-move countdown: setTarget sets it to 1 and draw decrements it. Only values above 0
        * move the child, so both 0 and the -1 written by cancelAnimation and snapTo stop the
        * motion.
        */
       private float animTimer;
       
       private boolean horizontalScroll;
       
       private boolean verticalScroll;
       
       /**
        * Scratch rectangles reused every frame so draw allocates nothing; viewRect holds the pane
        * bounds and scissorRect the screen clip computed from them.
        */
       private Rectangle scissorRect;
       
       private Rectangle viewRect;
       
       /**
        * Child position recorded at press time by snapTo; ScrollList measures the release distance
        * from it.
        */
       protected Vector2 position; 
       
       protected Vector2 target;
       
       /**
        * Current interpolated child position, moved toward target by animateStep and reset to
        * position by snapTo.
        */
       protected Vector2 animPosition;
       
       /**
        * Minimum drag distance for shouldStartScroll, computed once from the host view size.
        */
       private float scrollThreshold;
       
   	   
     
	   public DragPane(GameHost host)
	   {
	       setHost( host );
      	   scissorRect = new Rectangle();
      	   viewRect  = new Rectangle();
      	   
      	   position = new Vector2();
      	   target = new Vector2 ();
      	   animPosition = new Vector2();
      	   
	       setHorizontalScroll( true );
           setVerticalScroll( true );
           
           setMaxOffset( 200 );
           
           // One twentieth of the shorter view side, floored at 20: an 800x480 view gives 24, and
           // a 320-wide view gives 16, which is raised to 20.
           scrollThreshold = Math.min( host.getViewHeight(), host.getViewWidth())  / 20f;
           
           if( scrollThreshold < 20 )
           {
               scrollThreshold = 20;
           }
                     
	   }
	   
	   /**
	    * Amplifies drag deltas by a factor of 5 when the flag is true and 2 otherwise, so a delta
	    * of 3 becomes 15 or 6.
	    */
	   private float scaleFor(float dx, boolean isDown)
	   {
            return dx * (  isDown  ? 5 : 2);
	   }
	   
	   private void animateStep(float delta)
       {
            //animates the single child towards the target
            if( animTimer > 0 )
            {
                 animTimer -= delta;
                 
                 if(animTimer < 0 )
                 {
                    animTimer = 0;
                 }
            
                 //animate offset 
            	 Actor child1 = children.first();
            	 // Each call closes the remaining gap by the fraction animTimer, so with a timer
            	 // of 0.9 a gap of 100 shrinks to 10. The last step, with the timer clamped to 0,
            	 // leaves the position unchanged.
            	 animPosition.x = Interpolation.linear.apply( animPosition.x, target.x, animTimer / 1f);  
            	 animPosition.y = Interpolation.linear.apply( animPosition.y, target.y, animTimer / 1f);  
           	 
            	 child1.setPosition( animPosition.x, animPosition.y );
            }
    
       }
	   
	   @Override
       public void draw(Camera camera, SpriteBatch batch, float delta,  Rectangle clipBounds) 
	   {
          // Advances the eased move before drawing so the child is placed at this frame's
          // position.
          animateStep( delta);
          Rectangle rect = viewRect;
          rect.set(getActorX(), getActorY(), getWidth(), getHeight() );
            
          Rectangle scissor = scissorRect;
          // Converts the pane bounds through the camera and batch transform into the screen
          // rectangle the scissor test uses.
          ScissorStack.calculateScissors(camera, batch.getTransformMatrix(), rect, scissor );
            
          //apply scissor for clipping
          if (ScissorStack.pushScissors(scissor)) 
          {
              // Only reached when pushScissors succeeds; libGDX returns false for a zero-area
              // clip, so a collapsed pane draws nothing.
              super.draw(camera, batch, delta,  rect );
                
              //stop scissors after drawing
              batch.flush();
              ScissorStack.popScissors();
          }
            
          
        }
    
       //keeps the child within the viewport, allowing maxOffset of overscroll
       protected float clampPosition(float cx, float vwportWidth, float childWidth, float maxOffset)
       {
            //margin is size of drag inaccuracy accepted
            if( cx >= maxOffset )
            {
                 // With viewport 400, child 1000 and maxOffset 200 the allowed range is -800 to
                 // 200, so 250 becomes 200 and -900 becomes -800.
                 cx  =  maxOffset;
            }
            else if( cx < -childWidth + vwportWidth - maxOffset )
            {
                cx = -childWidth + vwportWidth - maxOffset ;
            }
            
            return cx;
       }
		
        public float getMaxOffset() {
            return maxOffset;
        }


        public boolean isHorizontalScroll() {
            return horizontalScroll;
        }


        public boolean isVerticalScroll() {
            return verticalScroll;
        }
        
        
        protected void cancelAnimation()
        {
              // Any non-positive timer stops animateStep, leaving the child wherever the last step
              // put it.
              animTimer = -1;
        }
        
        protected void setTarget( float tx,  float ty)
        {
            Vector2 target = this.target;
            target.x  = tx;
            target.y  = ty;
            // Restarts a one-unit countdown, so each move event re-arms the easing toward the
            // newest target.
            animTimer = 1;
        }
        
        protected void snapTo( float cx,  float cy)
        {
            Vector2 position = this.position;
            position.x  = cx;
            position.y  = cy;
        
            Vector2 animPosition = this.animPosition;
        	animPosition.x = position.x;  
        	animPosition.y = position.y;  
           	 
            animTimer = -1;
            
            // A press clears pressed state across the whole child tree, so a drag does not leave a
            // widget highlighted.
            clearChildrenSelection();
        }
        
        /**
         * Places the first child at the negated offset with no overscroll: viewport 400, child
         * 1000 and dx 800 give -800, which is clamped to -600. children.first() needs at least one
         * child.
         */
        public void scrollBy(float dx, float dy)
        {
            BaseWidget child = (BaseWidget) children.first();
            
            float cx1 = -1*  ( dx ) ;
            cx1 = clampPosition( cx1, getWidth(), child.getWidth(), 0 );
            
            float cy1 = -1 *  ( dy ) ;
            cy1 = clampPosition( cy1, getHeight(), child.getHeight(), 0 );
            
            child.setPosition( cx1, cy1 );
        
        }
        
        public void setMaxOffset(float maxOffset) {
            this.maxOffset = maxOffset;
        }


        public void setHorizontalScroll(boolean horizontalScroll) {
            this.horizontalScroll = horizontalScroll;
        }


        public void setVerticalScroll(boolean verticalScroll) {
            this.verticalScroll = verticalScroll;
        }

        @Override
        public void onDrag(float dx, float dy, boolean isDown, boolean isStart, BaseWidget widget)
        {
          Array<BaseWidget> children = this.children;
            
          // Drags are only handled while the pane holds exactly one child.
          if( children.size == 1)
          {
                 BaseWidget child1 = children.first();
                 
          
                 float cwidth = getWidth();
                 float cheight = getHeight();
                 
                 float childx = child1.getWidth();
                 float childy = child1.getHeight();
                 
                 //vertical only scrolling gets extra room
                 if(!isHorizontalScroll() && isVerticalScroll())
                 {
                     // Adds 10 to the child height used for clamping, which lowers the limit by
                     // 10; in the settle step, with maxOffset 0, a 1000-high child in a 400-high
                     // pane gets -610 instead of -600.
                     childy += 10;
                 }
                 
                 // Axes with scrolling disabled keep the child's current coordinate.
                 float newX = child1.getX();
                 float newY = child1.getY();
                 
                 if(isHorizontalScroll() )
                  {
                    newX = clampPosition(child1.getX() + scaleFor( dx, isStart ), cwidth, childx, getMaxOffset() );
                  }
                  
                  if(isVerticalScroll() )
                  {
                      newY = clampPosition(child1.getY() + scaleFor( dy, isStart ), cheight, childy, getMaxOffset() );
                  }
                 
                 // A press snaps, the isStart event settles back within the bounds, and any other
                 // event eases toward the new target.
                 if( isDown )
                 {
                   
                    snapTo(newX, newY);
                 }
                 else if( isStart )
                 {
                     cancelAnimation();
                     
                     if( isHorizontalScroll() )
                     {
                         // Re-clamps with no overscroll, so a child pulled 150 past an edge
                         // settles back onto it.
                         newX = clampPosition(newX , cwidth, childx, 0 );
                     }
                     else
                     {
                         newX = child1.getX();
                     }
                     
                     if(isVerticalScroll())
                     {
                         newY = clampPosition(newY , cheight, childy, 0 );
                     }
                     else
                     {
                         newY = child1.getY();
                     }
                     
                     GameUtils.logDebug("onMove End y=" +  child1.getY()+ " : " + childy +" height " + cheight );
                     
                	 // The settle move goes through animateChildTo rather than animateStep, which
                	 // cancelAnimation stopped above.
                	 animateChildTo( child1, newX, newY );
                     
                 }
                 else
                 {
                      setTarget(newX, newY);
                     
                 }
                 
          }
          
        }
        
        protected void animateChildTo(BaseWidget child1, float newX, float newY)
        {
               SpriteEffects.drawFrame( getHost().getTweens(), child1, newX, newY);
        }
        
        protected boolean shouldStartScroll(float dx)
        {
         	 GameUtils.logDebug("startScrolling "  + dx + " " + scrollThreshold   );
         	 
              // Strictly greater, so a drag exactly equal to the threshold does not count.
              return Math.abs( dx )  > scrollThreshold;
        }
        
        @Override
        public void addChild(BaseWidget button)
        {
              super.addChild( button);
              Array<BaseWidget> children = this.children;
          
              // Only the first child added gets drag flags and this pane as its listener. The
              // flags are copied now, so scroll settings must be set before adding.
              if( children.size == 1)
              {
                  BaseWidget child1 = children.first();
                  child1.setDragX   ( isHorizontalScroll()  );
                  child1.setDragY   ( isVerticalScroll()  );
                  child1.setDragListener( this );
              }
              
              
        }
   
}
