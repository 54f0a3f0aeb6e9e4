/*
 * Container widget that keeps its children in an ordered Array and forwards drawing, touches,
 * selection clearing, disposal and searches to them, recursing into nested Groups. Drawing goes
 * from index 0 upward, so later children paint over earlier ones, while touch and the other passes
 * walk from the last index down. Coordinates and the clip rectangle are shifted by the group's
 * actor position plus translation before they reach children. Adding or removing children calls
 * onChildrenChanged and then onLayoutChanged, which are empty hooks for subclasses. Null entries
 * are skipped in every loop.
 */
package app.dialog;

import app.engine.GameHost;
import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.utils.Array;

public class Group extends BaseWidget
{
       //widgets that are grouped logically 
       protected final Array<BaseWidget> children = new Array<BaseWidget>();
       
       /**
        * Scratch clip rectangle reused by drawContent, holding the incoming scissor in the
        * children's coordinates.
        */
       private Rectangle bounds = new Rectangle();
       
       public boolean hasChildren()
       {
            return children.size > 0;
       }
       
       protected void onChildrenChanged()
       {
            
       }
       
       /**
        * Only nested Groups are visited; other children receive no call here.
        */
       public void updateAll(GameHost host)
       {
            Array<BaseWidget> children = this.children;
            
            for( int i = children.size; --i >= 0; )
            {
                 BaseWidget widget = children.get(i);
                 
                 if(widget == null)
                 {
                    continue;
                 }
             
                 if( widget instanceof Group )
                 {
                     ((Group)widget).updateAll(  host);
                 }
             
             
             }
        }
        
        
         @Override
        public boolean handleTouch(float x, float y, boolean down, boolean start)
        {
            // A disabled group passes nothing to its children and reports the touch as unhandled.
            if( isDisabled() )
            {
                  return false;
            }
            
            //transform coordinates relative to parent
            float originX = getActorX() + getTranslateX();
            float originY = getActorY() + getTranslateY();
            
            // Truncated to whole units: x 105.7 with origin 40 gives 65.
            int localX = (int) ( x - originX);
            int localY = (int) ( y - originY);
             
            //loop through children newer added first
            Array<BaseWidget> children = this.children;
            
            for( int i = children.size; --i >= 0; )
            {
                 BaseWidget child = children.get(i);
                 
                 if(child == null)
                 {
                    continue;
                 }
                 
                 // Every non-null child is offered the touch and its return value is ignored, so
                 // overlapping children can all react.
                 child.handleTouch(localX, localY, down, start);                  
            }
            
            //now handle this
            super.handleTouch( x, y, down, start);
           
            // Reports unhandled whatever the children or the base widget did.
            return false;
        }
        
        protected void onLayoutChanged()
        {
            
        }
        
        public void clearChildrenSelection()
        {
            if( isDisabled() )
            {
                  return;
            }
            
            Array<BaseWidget> children = this.children;
            
            for( int i = children.size; --i >= 0; )
            {
                 BaseWidget widget = children.get(i);
                 
                 if(widget == null)
                 {
                    continue;
                 }
             
                 // Pressed state is cleared on each child before recursing, so the whole subtree
                 // ends unpressed.
                 widget.setPressed(  false );
                 
                 if( widget instanceof Group )
                 {
                     ((Group)widget).clearChildrenSelection();
                 }
             
             
             }
        }
        
              
        
       
        @Override
        protected void drawContent(Camera camera, SpriteBatch batch, float deltaTime, Rectangle scissor)
        {       
            // A disabled group draws neither its own content nor any child.
            if( isDisabled() )
            {
                  return;
            }
            
            //move the clip region into the children's coordinate space
            
            if(scissor != null)
            {
               Rectangle rect = bounds;
               rect.set(scissor);
               // With a scissor x of 100, actor x 30 and translate 10, children see a clip
               // starting at 60.
               rect.setX( rect.getX() - getActorX() - getTranslateX());
               rect.setY( rect.getY() - getActorY()- getTranslateY());
            }
            
            // The group's own content is drawn before the children, so children appear on top.
            super.drawContent(camera, batch, deltaTime, scissor);
            
            int count =  this.children.size;
            Array<BaseWidget> children = this.children;
            
            // A null scissor stays null for the children instead of passing the stale scratch
            // rectangle.
            Rectangle clipMap = scissor == null ? null : bounds;
            
            for( int i = 0; i < count; i++ )
            {
                    BaseWidget child = children.get(i);
                    
                    if(child == null)
                    {
                       continue;
                    }
                    
                    child.draw( camera, batch, deltaTime, clipMap );
            }
        }
        
       public void dispose()
       {
              Array<BaseWidget> children = this.children;
            
              for( int i = children.size; --i >= 0; )
              {
                 BaseWidget widget = children.get(i);
                 
                 if(widget == null)
                 {
                    continue;
                 }
                 
                 widget.dispose();
                 
              }
              
              // Emptied after disposal so later passes see no disposed children.
              children.clear();
       }
         
        public void addChild(BaseWidget button)
        {
           // Null widgets are ignored and trigger no hooks.
           if( button == null)
           {
               return;
           }
         
           children.add(button);
            
           onChildrenChanged();
           onLayoutChanged();
        }
        
        public void removeDisposedChildren()
        {
               boolean layoutChanged = false;
              
               Array<BaseWidget> children = this.children;
              
               // Walks backward so removeIndex(i) only shifts entries already visited.
               for( int i = children.size; --i >= 0; )
               {
                  BaseWidget widget = children.get(i);
                 
                  if( widget == null)
                  {
                     continue;
                  }
                 
                 if( widget.isVisible() )
                 {
                      children.removeIndex(i);
                      widget.dispose();
                      layoutChanged = true;
                 } 
                 else if( widget instanceof Group )
                 {
                      ((Group) widget).removeDisposedChildren( );
                 }
                 
              }
              
              // Hooks fire at most once per call, and only for removals from this group; removals
              // inside nested groups fire those groups' hooks.
              if(layoutChanged)
              {
                   onChildrenChanged();
                   onLayoutChanged();
              }
        }
        
         public Group findParentOf(BaseWidget button)
         {
               Group parent = null;
               Array<BaseWidget> children = this.children;
              
               for( int i = children.size; --i >= 0; )
               {
                  BaseWidget widget = children.get(i);
                   
                  if(widget == null)
                  {
                    continue; 
                  }
                  
                 // A direct match is only remembered and the scan continues, so a nested group at
                 // a lower index that also holds the widget is returned instead of this group.
                 if( widget == button )
                 {
                      parent = this;
                 }
                 else if( widget instanceof Group )
                 {
                       // Returns the innermost group holding the widget; null means it is nowhere
                       // below this subgroup.
                       Group found = ((Group) widget).findParentOf(button);
                       
                       if( found != null )
                       {
                            return found;
                        }
                        
                   }
              
               }
              
              return parent;
         }
         
         /**
          * Matches on getId() against the id. A Group itself is never returned, only searched.
          */
         public BaseWidget findChildById( int id )
         {
               Array<BaseWidget> children = this.children;
               BaseWidget child = null;
            
              // The result is the first match met while scanning from the last child down,
              // searching into each subgroup as it is reached.
              for( int i = children.size; --i >= 0; )
              {
                 BaseWidget widget = children.get(i);
                 
                 if( widget instanceof Group )
                 {
                       child = ((Group) widget).findChildById(id);
                       
                       if(child != null)
                       {
                             return child;
                       }
                 }
                 else if(widget == null)
                 {
                    continue;
                 }
                 else if( widget.getId() == id)
                 {
                      return widget;
                 }
                  
              
               }
              
              return null;
         }
         
         /**
          * Returns null on an empty group.
          */
         public BaseWidget firstChild()
         {
                Array<BaseWidget> children = this.children;
                
                if( children.size > 0 )
                {
                  return children.get(0);
                }
                
                return null;
         }
         
         /**
          * Returns null on an empty group, otherwise the most recently added child.
          */
         public BaseWidget lastChild()
         {
                Array<BaseWidget> children = this.children;
                int size = children.size;
                
                if( size > 0 )
                {
                  return children.get(size-1);
                }
                
                return null;
         }

       
}
