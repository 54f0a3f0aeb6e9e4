/*
 * Paged DragPane whose single child is a strip of pages, each one pane wide. A press records the
 * starting page in dragStartIndex. Moves between press and release follow the finger with
 * overscroll, but with no scaling and no vertical clamp. The isStart event slides the strip to the
 * starting page plus or minus one when the drag since the press exceeds the scroll threshold.
 * scrollBy and the slide both update selectedIndex.
 */
package app.dialog;

import app.engine.GameHost;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;

public class ScrollList extends DragPane
{
      // index of highest selected child 0-n
  		private int selectedIndex;
  		
  		/**
  		 * Page under the strip at press time, used as the base for the slide.
  		 */
  		private int dragStartIndex;
  		
  		public ScrollList(GameHost host)
  		{
  		     super( host );
  		     
  		     setSelectedIndex( 0 );
  		}
  		
  		
  		@Override
  		public void scrollBy(float dx, float dy)
  		{
               float width = getWidth();
               
               if(width > 0)
               {
                  // dx 1200 in a 400-wide pane selects page 3; a zero width leaves the index
                  // unchanged.
                  setSelectedIndex( Math.abs ( (int) (dx / width)) );  
               }
               
               super.scrollBy(dx, dy);
  		}
  		
      
        @Override
        public void onDrag(float dx, float dy, boolean isDown, boolean isStart, BaseWidget widget)
        {
            Array<BaseWidget> children = this.children;
            
            if( children.size == 1)
            {
                 BaseWidget child1 = children.first();
                 
                 float cwidth = getWidth();
                 float cheight = getHeight();
                 float cx = child1.getActorX();
                 float cy = child1.getActorY();
                 
                 float childx = cx;
                 float childy = cy;
                 float availWidth = child1.getWidth();
                 float availHeight = child1.getHeight();
                 
                 float x = child1.getX();
                 
                 float newX = clampPosition(x + dx, cwidth, availWidth, getMaxOffset() );
                 float newY = child1.getY() + dy;
                 
                
                 // Runs on every drag event, so no child stays pressed while dragging.
                 clearChildrenSelection();
                 
                 
                 if( isDown )
                 {
                    Vector2 position = this.position;
                    
        		    position.x = newX;
        		    position.y = newY;
        		    
        		    //index of the first visible child, with a small tolerance when scrolled left
        		    float ratio = ( child1.getX() >= 0 ? 0 :  (cwidth / 20) );
        		    // In a 400-wide pane, strip x -800 gives page 2. x -790 also gives 2 because
        		    // of the 20-unit tolerance, where plain division would give 1.
        		    dragStartIndex = (int) Math.abs( (child1.getX() - ratio) / (cwidth) );
        		    
        		    snapTo(newX, newY );
                 }
                 
                 // Checked separately from isDown, so a single event carrying both flags snaps and
                 // then slides.
                 if( isStart )
                 {
                     Vector2 position = this.position;
                     // Distance from the press position, not this event's delta.
                     dx = newX - position.x;
                     dy = newY - position.y;
                     
                     childx = newX;
                     childy = newY;
                     
                     cancelAnimation();
                     int newIndex = dragStartIndex;
                   
                     
                     //move one item when dragged far enough
                     if( shouldStartScroll( dx ) ) 
                     {
         		         // Dragging left, a negative dx, advances a page; dragging right goes back
         		         // one.
         		         newIndex = (int) ( dx < 0 ? newIndex +1 : newIndex - 1 );
                     }
                     
                     if(newIndex < 0)
                     {
                        newIndex = 0;
                     }
                     
                     //slide selected index to dragIndexStart + direction
                     setSelectedIndex( newIndex );
                     newX = -1 * (newIndex ) * cwidth;
         		   
            		 // The page position is clamped to the strip: page 3 in a 400-wide pane is
            		 // -1200, limited to -800 for a 1200-wide strip.
            		 newX = clampPosition( newX , cwidth, availWidth, 0 );
            		  
                	 animateChildTo( child1, newX, childy );
                	 
                     
                 }
                 else
                 {
                      setTarget(newX, newY);
                     
                 }
                
            }
          
        }
        
        public void setSelectedIndex(int index)
        {
        		this.selectedIndex = index;
       	}
       
}
