/*
 * Vertically scrolling pane holding a single CachedLabel; setMessage wraps text to the pane's
 * width at call time, so a later resize does not rewrap it.
 */
package app.dialog;

import app.engine.FontBundle;
import app.engine.GameHost;

public class MessagePane extends DragPane
{
        public MessagePane(final GameHost host, FontBundle bundle)
        {
              super( host);
              
              CachedLabel label = new CachedLabel( bundle);
              
              //dont scroll message pane horizontaly
              setHorizontalScroll(false);
              
              // Horizontal scrolling is turned off before adding because DragPane.addChild copies
              // the drag flags onto the child at that moment.
              addChild(label);
             
        }
        
        private CachedLabel getMessageView()
        {
              // Relies on the label being the only child, at index 0.
              return (CachedLabel) children.get(0);
        }
        
       
        
        public void setMessage(String message, boolean align)
        {
             CachedLabel messageView = getMessageView();
             float width = getWidth();
               
             messageView.setWrappedText(message, width, align);
             
        }
        
      
        
        
       
}
