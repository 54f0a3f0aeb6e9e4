/*
 * Static helpers that build two-face FlippableDrawables from drawables or nine-patch indices, and
 * configure a CachedLabel with such a pair as its backdrop.
 */
package app.dialog;

import animation.Drawable;
import animation.FlippableDrawable;
import animation.NinePatchDrawable;
import app.engine.FontBundle;
import app.render.ResourceLoader;
import com.badlogic.gdx.graphics.Color;

public abstract class WidgetFactory
{
	public static FlippableDrawable makeDrawablePair( Drawable drawable, Drawable altDrawable )
	{
		FlippableDrawable flipDrawable = new FlippableDrawable();

		// Either face may be null; nothing here checks them.
		flipDrawable.setDrawable( drawable );
		flipDrawable.setFlippedDrawable( altDrawable );
				
		return flipDrawable;
	}
	
	public static FlippableDrawable makePairFromIndices( ResourceLoader resLoader, int defaultIndex, int alternateIndex )
	{
		// A negative alternate index leaves the alternate drawable unset.
		
		Drawable defaultDrawable = new NinePatchDrawable( resLoader.getPatch( defaultIndex ) );
		Drawable alternateDrawable = null;
		if ( alternateIndex >= 0 )
			alternateDrawable = new NinePatchDrawable( resLoader.getPatch( alternateIndex ) );
		
		return makeDrawablePair( defaultDrawable, alternateDrawable );
	}
	
	/**
	 * Text is set before the margins, so the final setMargin() call sizes the widget around the
	 * measured text. The paired drawables become the backdrop, which setPressed() reaches through
	 * onToggle. The margin applies on all four sides, the scale is uniform, and layout() is never
	 * run.
	 */
	public static CachedLabel createLabelWithDrawables( String text, FontBundle fontBundle, Color textColor, float originX, float originY, int originFlags, float margin, float scale, Drawable drawable, Drawable altDrawable, BaseWidget.ActionListener listener )
	{
		CachedLabel label = new CachedLabel( fontBundle );
		
		label.setAnchor( originFlags );
		label.setTextColor( textColor );
		label.setText( text );
		
		label.setScale( scale, scale );
		label.setOffset( originX, originY );
		label.setBackdrop( makeDrawablePair( drawable, altDrawable ) );
		
		label.setMargin( margin );
		label.setActionListener( listener );
		
		return label;
	}
}
