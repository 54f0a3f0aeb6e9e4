/*
 * Purchase menu built once in the constructor: a title label followed by one row per non-null
 * reward from App, falling back to the default entries when the item list is null. Each row adds a
 * backdrop panel, a reward image, a coin-count label and a price label. The price label's action
 * asks the platform billing service to buy that reward id and report to the stored
 * PurchaseListener. Rows are placed at the running height, so each starts where the previous one
 * ended.
 */
package app.dialog;

import java.util.ArrayList;

import animation.NinePatchDrawable;
import app.engine.Colors;
import app.engine.GameHost;
import app.engine.PurchaseListener;
import app.engine.Reward;
import app.prefs.App;
import app.render.ResourceLoader;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;

public class ListMenu extends Group
{
     
     private PurchaseListener listener;
     
     public ListMenu(GameHost host, String message, float width, PurchaseListener listener)
     {
            this.listener = listener;
            
            ArrayList<Reward> availableRewards = App.getInstance().getItems();
            
            //fall back to the default entries
            if ( availableRewards == null  )
            {
                  availableRewards = App.getInstance().getDefaultEntries();
            }
        
            ResourceLoader loader = host.getAssets();
           
            float margin = 20;
           
            float xcenter = (float) width / 2;
            
            CachedLabel label = CachedLabel.createEffectLabel( loader, message, 0, Colors.WHITE, xcenter, margin,  10, 1.5f, 1.5f, margin * 0.5f, null);   
            
            // Height grows by the title plus margin, then by 200 plus margin per row: a 60-high
            // title and two rows give 80 + 220 + 220 = 520.
            float height = (float) label.getScaledHeight() + margin;
           
            //shift label text
            label.setTextOffsetY( -margin);
            
            addChild( label);
                          
            // Counts only rows actually added, so a null reward does not use up an image slot.
            int index = 0;
            
            for(Reward reward: availableRewards)
            {
                 if( reward == null)
                 {
                    continue;
                 }
                 
                 float h = addItemRow(host, reward, width, height, index);
                 
                 h+= margin;
                  
                 height += h;
                 
                 index ++;
            }
            
            setContentSize(width, height);
     }
     
     
     private float addItemRow( GameHost host, Reward reward, float width, float y, int index)
     {
         ResourceLoader loader = host.getAssets();
       
         //Draw rectangle
         Group panel = new Group();
         panel.setOffset( 0, y);
         panel.setContentSize( width, 200);
         NinePatchDrawable patch = new  NinePatchDrawable(loader.getPatch(2));
         
         panel.setBackdrop( WidgetFactory.makeDrawablePair(  patch , null) );
         
         addChild( panel);
         
          //image for the reward
         TextureAtlas.AtlasRegion region ;
                  
         // The first and second rows get their own atlas regions, and every later row shares a
         // third.
         if( index == 0)
         {
              region = loader.getRegion( 94 );
         }
         else if( index == 1 )
         {
            region = (loader.getRegion( 95 ));
         }
         else
         {
             region =  (loader.getRegion( 96 ));
         }
           
         
         //Y offset
         float yOffset = y + 100;
         // Image and labels sit at y + 100, the vertical middle of the 200-high panel.
         ImageActor actor = ImageActor.ofRegion( region, 125, yOffset, 18, 0);
         actor.setContentSize( 180, 180 );
         addChild(actor );
         
          //draw value
         CachedLabel label = CachedLabel.createEffectLabel( loader, Integer.toString( reward.getCoins() ),  0, Colors.WHITE, 275, yOffset,  17, 1.3f, 1.3f,  0f, null);
         
         //shift text slightly
         label.setTextOffsetY( -10);
         
         addChild(label );
           
         
         // Copied to a final local so the anonymous listener can capture it.
         final int rewardId = reward.getId();
         
         //Write Reward Text
         BaseWidget priceLabel = CachedLabel.createSizedIconLabel( loader, reward.getPrice(), width - 25, yOffset, 20, 1f, 4,  new ActionListener()
         {
             @Override
             public void onAction(BaseWidget widget)
             {
                 notifySelected (host, rewardId );
             }
         } , 20, 150);
         
         addChild(priceLabel );
            
         
         // Fixed row height, matching the panel's content height.
         return 200;
        
     }
     
     private void notifySelected(GameHost host, int rewardId)
     {
          // The purchase is silently skipped if the host, platform or billing service is missing.
          if( host != null && host.getPlatform() != null && host.getPlatform().getBilling() != null )
          {
               host.getPlatform().getBilling().purchase(rewardId , listener);
          }
           
     }
    
    
    

	
	
}
