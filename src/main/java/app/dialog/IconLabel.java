/*
 * Places a text label and an icon side by side in a Group: the label starts at x 0, the icon
 * follows after the label's scaled width plus spacing, and both get a y offset of half the taller
 * item's height. With anchor 17 the label's bottom resolves to that offset minus half its own
 * height, centring it on that line.
 */
package app.dialog;

import app.engine.Colors;
import app.render.ResourceLoader;

public class IconLabel extends Group
{
	private ImageActor icon; 
	private CachedLabel label;
	
	public IconLabel( ResourceLoader resLoader, String text, int regionIndex, float iconSize, float spacing, float margin )
	{
		super();
		
		icon = ImageActor.ofRegion( resLoader.getRegion( regionIndex ), 0f, 0f, 17, 0f );
		if ( iconSize > 0f )
			icon.setContentSize( iconSize, iconSize );
		
		label = CachedLabel.createEffectLabel( resLoader, text, 0, Colors.WHITE, 0f, 0f, 17, 1.0f, 1.0f, margin, null );
		label.setTextOffsetY( 0f );
		
		float height = Math.max( icon.getScaledHeight(), label.getScaledHeight() );
		float labelWidth = label.getScaledWidth();
		float iconWidth = icon.getScaledWidth();

		label.setOffset( 0f, height / 2f );
		icon.setOffset( labelWidth + spacing, height / 2f );
		
		this.addChild( label );
		this.addChild( icon );
		
		this.setContentSize( labelWidth + spacing + iconWidth, height );
	}
}
