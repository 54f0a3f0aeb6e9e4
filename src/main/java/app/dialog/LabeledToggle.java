/*
 * Widget that stacks a label and an icon on the same centre point and switches between them.
 * updateState with toggle false sets the label text, enables the label and disables the icon;
 * toggle true reverses the enabled states without changing the text.
 */
package app.dialog;

import app.engine.Colors;
import app.render.ResourceLoader;

public class LabeledToggle extends Group
{
     private ImageActor icon;
     private CachedLabel label;
     
     public LabeledToggle(ResourceLoader loader, String startTitle, int regionIndex, float size )
     {
          icon = ImageActor.ofRegion(loader.getRegion( regionIndex ), 0, 0, 18, 0);
          
          //FIXED SIZE
          if(size > 0)
          {
             icon.setContentSize( size, size );
          }
          
          label = CachedLabel.createEffectLabel( loader, startTitle,  0, Colors.WHITE, 0, 0,  18, 1f ,1f,  0f, null);   
          
          label.setTextOffsetY( -10);
          
          
          // The box is the larger of the two sizes, e.g. an icon 64 high and a label 40 high give
          // 64; a positive size fixes the icon first, so it counts here.
          float height = Math.max( icon.getScaledHeight(),  label.getScaledHeight() );
         
          float width = Math.max( label.getScaledWidth(),  icon.getScaledWidth());
           
          //ONLY NEED ONE SET, BOTH ARE DRAWN IN SAME PLACE LOCATION
          label.setOffset( width / 2, height / 2);
          icon.setOffset( width / 2, height / 2);
           
          addChild( label);
          // Added after the label so the icon is drawn over it.
          addChild( icon);
          
          setContentSize( width, height );
         
     }
     
     public void updateState(String text, boolean toggle )
     {
           if( toggle == false)
           {
              label.setText( text );
              
              label.setDisabled( false);
              icon.setDisabled( true );
           }
           else
           {
               label.setDisabled( true );
               icon.setDisabled( false);
           }
     }
     
}
