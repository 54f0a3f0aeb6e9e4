/*
 * Text widget that keeps its string in a reused StringBuilder and its glyphs in a BitmapFontCache,
 * so text is laid out only when it changes and each draw replays the cached glyphs at the margin
 * origin. setText() and setWrappedText() measure the layout and feed that size into BaseWidget's
 * content size. The static factories chain down to createBaseLabel, then add backdrops, minimum
 * widths and centred layout. While pulsing, update() sweeps a small extra scale that getScaleX()
 * and getScaleY() add to the actor's scale.
 */
package app.dialog;

import animation.ColoredLabelDrawable;
import animation.Drawable;
import animation.FlippableDrawable;
import animation.NinePatchDrawable;
import app.engine.FontBundle;
import app.graphics.GameState;
import app.render.ResourceLoader;
import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFontCache;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.StringBuilder;

public class CachedLabel extends BaseWidget
{
	private float textOffsetY;
	private BitmapFontCache fontCache;
	/**
	 * Compared against new text before any re-layout.
	 */
	private final StringBuilder text = new StringBuilder();
	private Color textColor;
	/**
	 * Supplies both the font for the cache and the shader set at draw time.
	 */
	private FontBundle theme;
	
	private boolean pulsing;
	
	public CachedLabel( FontBundle font )
	{
		super();
		theme = font;
		textOffsetY = 0f;
		textColor = new Color( Color.WHITE );
		fontCache = new BitmapFontCache( font.getFont() );
		setPulsing( false );
	}
	
	/**
	 * Passes normalScale as both margin values and pressedScale and margin as the scale, so
	 * through createBaseLabel all four margins equal normalScale and the scale is (pressedScale,
	 * margin); the drawable becomes the backdrop.
	 */
	public static CachedLabel createStyledLabel( ResourceLoader resLoader, String text, int styleIndex, Color color, float alignment, float origin, int offset, float normalScale, float pressedScale, float margin, FlippableDrawable drawable, BaseWidget.ActionListener listener )
	{
		CachedLabel result = CachedLabel.createBaseLabel( resLoader, text, styleIndex, alignment, origin, offset, normalScale, normalScale, pressedScale, margin, listener );
		
		result.setBackdrop( drawable );
		result.setTextColor( color);
		
		return result;
	}
	
	/**
	 * Builds a createLabel() label without a backdrop, then uses nine-patch regionIndex, wrapped
	 * in a ColoredLabelDrawable, as the backdrop and lowers the text by 6.
	 */
	public static CachedLabel createIconLabel( ResourceLoader resLoader, String text, float alignment, float origin, int offset, float normalScale, int regionIndex, BaseWidget.ActionListener listener )
	{
		CachedLabel result = createLabel( resLoader, text, alignment, origin, offset, normalScale, -1, listener );
		
		NinePatchDrawable patchDrawable = new NinePatchDrawable( resLoader.getPatch( regionIndex ) );
		
		ColoredLabelDrawable colorDrawable = new ColoredLabelDrawable( patchDrawable );
		result.setBackdrop( colorDrawable );
		result.setTextOffsetY( -6f );
		
		return result;
	}
	
	/**
	 * By position, not name: the fourth and fifth values become the offset, the sixth the anchor,
	 * the seventh both horizontal margins, the eighth both vertical margins, and the ninth and
	 * tenth the x and y scale. Text is set first, so the margin setters size the widget around the
	 * measured text.
	 */
	private static CachedLabel createBaseLabel( ResourceLoader resLoader, String text, int styleIndex, float pressedScale, float normalScale, int both, float leftMargin, float rightMargin, float bottomMargin, float topMargin, BaseWidget.ActionListener listener )
	{
		FontBundle font = resLoader.getFont( styleIndex );
		CachedLabel result = new CachedLabel( font );
		
		result.setText( text );
		result.setAnchor( both );
		result.setOffset( pressedScale, normalScale );
		result.setScale( bottomMargin, topMargin );
		result.setMargins( leftMargin, rightMargin, leftMargin, rightMargin );
		result.setActionListener( listener );
		
		return result;
	}
	
	/**
	 * Style 0, margins of 40 on every side and uniform scale normalScale, widened to at least 500
	 * and centred by align 18. Example: text 200 wide gets left and right margins of 150; height
	 * is unchanged because no minimum height is set.
	 */
	public static CachedLabel createLabel( ResourceLoader resLoader, String text, float alignment, float origin, int offset, float normalScale, int regionIndex, BaseWidget.ActionListener listener )
	{
		CachedLabel result = CachedLabel.createBaseLabel( resLoader, text, 0, alignment, origin, offset, 40f, 40f, normalScale, normalScale, listener );
		
		if ( regionIndex >= 0 )
		{
			ColoredLabelDrawable colorDrawable = new ColoredLabelDrawable( resLoader, regionIndex );
			result.setBackdrop( colorDrawable );
		}
		
		result.setMinWidth( 500f );
		result.setAlign( 18 );
		result.layout();
		
		return result;
	}
	
	/**
	 * Takes the same steps as createIconLabel, with patchIndex as the nine-patch.
	 */
	public static CachedLabel createLeftIconLabel( ResourceLoader resLoader, String text, float alignment, float origin, int offset, float normalScale, int patchIndex, BaseWidget.ActionListener listener )
	{
		CachedLabel result = createLabel( resLoader, text, alignment, origin, offset, normalScale, -1, listener );
		
		NinePatchDrawable patchDrawable = new NinePatchDrawable( resLoader.getPatch( patchIndex ) );
		
		ColoredLabelDrawable colorDrawable = new ColoredLabelDrawable( patchDrawable );
		result.setBackdrop( colorDrawable );
		result.setTextOffsetY( -6f );
		
		return result;
	}
		
	/**
	 * Like createLabel, but the margins come from margin and the minimum width applies only when
	 * positive, so 0 keeps the label as wide as its text plus margins.
	 */
	public static CachedLabel createSizedLabel( ResourceLoader resLoader, String text, float alignment, float origin, int offset, float normalScale, int regionIndex, BaseWidget.ActionListener listener, float margin, float minWidth )
	{
		CachedLabel result = CachedLabel.createBaseLabel( resLoader, text, 0, alignment, origin, offset, margin, margin, normalScale, normalScale, listener );
		
		if ( regionIndex >= 0 )
		{
			ColoredLabelDrawable colorDrawable = new ColoredLabelDrawable( resLoader, regionIndex );
			result.setBackdrop( colorDrawable );
		}
		
		if ( minWidth > 0f )
			result.setMinWidth( minWidth );
		
		result.setAlign( 18 );
		result.layout();
		
		return result;
	}
	
	/**
	 * A createSizedLabel() label given a nine-patch backdrop and text lowered by 6.
	 */
	public static CachedLabel createSizedIconLabel( ResourceLoader resLoader, String text, float alignment, float origin, int offset, float normalScale, int patchIndex, BaseWidget.ActionListener listener, float margin, float minWidth )
	{
		CachedLabel result = createSizedLabel( resLoader, text, alignment, origin, offset, normalScale, -1, listener, margin, minWidth );
		
		NinePatchDrawable patchDrawable = new NinePatchDrawable( resLoader.getPatch( patchIndex ) );
		
		ColoredLabelDrawable colorDrawable = new ColoredLabelDrawable( patchDrawable );
		result.setBackdrop( colorDrawable );
		result.setTextOffsetY( -6f );
		
		return result;
	}
	
	/**
	 * Arguments are shuffled into createStyledLabel so the net result is margins of margin on
	 * every side and scale (normalScale, pressedScale), with no action listener. A non-null
	 * drawable is wrapped as the default face of a FlippableDrawable; null leaves no backdrop.
	 */
	public static CachedLabel createEffectLabel( ResourceLoader resLoader, String text, int styleIndex, Color color, float alignment, float origin, int offset, float normalScale, float pressedScale, float margin, Drawable drawable )
	{
		FlippableDrawable flipDrawable = null;
		if ( drawable != null )
		{
			flipDrawable = new FlippableDrawable();
			flipDrawable.setDrawable( drawable );
		}
		
		CachedLabel result = createStyledLabel( resLoader, text, styleIndex, color, alignment, origin, offset, margin, normalScale, pressedScale, flipDrawable, null );	
		return result;
	}
	
	/**
	 * Scale 1 by 1, with normalScale used as the margin on every side.
	 */
	public static CachedLabel createScaledLabel( ResourceLoader resLoader, String text, int styleIndex, Color color, float alignment, float origin, int offset, float normalScale, Drawable drawable )
	{
		return createEffectLabel( resLoader, text, styleIndex, color, alignment, origin, offset, 1.0f, 1.0f, normalScale, drawable );
	}
	
	public boolean hasFontCache()
	{
		if ( fontCache == null )
			return false;
		
		return true;
	}
	
	public boolean isPulsing()
	{
		return pulsing;
	}
	
	public void setPulsing( boolean b )
	{
		pulsing = b;
	}
	
	/**
	 * Unchanged text returns before the font cache is touched. After copying, the cache lays the
	 * glyphs out at (0,0) and its bounds become the content size.
	 */
	public void setText( CharSequence text )
	{
		// Just a heads-up: calling this method on large texts could be expensive, even if no effective text changes occur.
		
		if ( text instanceof StringBuilder )
		{
			if ( this.text.equals( text ) )
				return;
			
			this.text.setLength( 0 );
			this.text.append( (StringBuilder) text );
		}
		else
		{
			// Null fails the instanceof test above, so it always reaches this branch and becomes
			// empty text.
			if ( text == null )
				text = "";
			
			if ( isTextEqual( text ) )
				return;
			
			this.text.setLength( 0 );
			this.text.append( text );
		}
		GlyphLayout glyphBounds = fontCache.setText( this.text, 0, 0 );
		
		setContentWidth( glyphBounds.width );
		setContentHeight( glyphBounds.height );
		// Needed because setContentWidth and setContentHeight do not resize the widget on their
		// own.
		updateSize();
	}
	
	public void setTextColor( Color c )
	{
		textColor = c;
	}
	
	/**
	 * Runs under BaseWidget's local transform, so the glyphs start at the left and bottom margins
	 * in widget space, shifted by textOffsetY.
	 */
	@Override
	protected void drawContent( Camera camera, SpriteBatch batch, float deltaTime, Rectangle clipBounds )
	{
		super.drawContent( camera, batch, deltaTime, clipBounds );
			
		batch.setShader( theme.getShader() );
		
		theme.getShader();
		
		// The cache's colour is read first and set back after drawing, so textColor applies only
		// to this draw.
		Color originalColor = fontCache.getColor();
		
		fontCache.setColors( textColor );
		
		fontCache.setPosition( getMarginLeft(), getMarginBottom() + textOffsetY );
		fontCache.draw( batch );
		
		fontCache.setColor( originalColor );
	}

	public void setTextOffsetY( float y )
	{
		textOffsetY = y;
	}
	
	/**
	 * Same change check and sizing as setText, but the text wraps to availableWidth and is centred
	 * or left-aligned within it.
	 */
	public void setWrappedText( CharSequence text, float availableWidth, boolean centerAlign )
	{
		// Just a heads-up: calling this method on large texts could be expensive, even if no effective text changes occur.

		if ( text instanceof StringBuilder )
		{
			if ( this.text.equals( text ) )
				return;
			
			this.text.setLength( 0 );
			this.text.append( (StringBuilder) text );
		}
		else
		{
			if ( text == null )
				text = "";
			
			if ( isTextEqual( text ) )
				return;
			
			this.text.setLength( 0 );
			this.text.append( text );
		}
		GlyphLayout glyphBounds = fontCache.setText( this.text, 0, 0, availableWidth, centerAlign ? Align.center : Align.left, true );
		
		setContentWidth( glyphBounds.width );
		setContentHeight( glyphBounds.height );
		updateSize();
	}
	
	/**
	 * Compares lengths, then each character against the builder's backing array, without building
	 * a String.
	 */
	public boolean isTextEqual( CharSequence other )
	{
		int length = text.length;
		char[] chars = text.chars;
		if (length != other.length()) return false;
		for (int i = 0; i < length; i++)
			if (chars[i] != other.charAt(i)) return false;
		return true;
	}
	
	/**
	 * Half the icon size from GameState replaces BaseWidget's fixed 50.
	 */
	@Override
	protected float getDragThreshold()
	{
		return GameState.getIconSize() / 2f;
	}
	
	/**
	 * After this, hasFontCache() reports false and the stored text is empty.
	 */
	@Override
	public void dispose() {
		super.dispose();
		
		if (fontCache != null) {
			fontCache = null;
		}
		
		text.setLength( 0 );
	}
		
	/**
	 * The pulse offset counts only while pulsing, so turning pulsing off returns the scale to its
	 * base value at once.
	 */
	@Override
	public float getScaleX() {
		return super.getScaleX() + ( isPulsing() ? pulseScaleX : 0f );
	}
	
	@Override
	public float getScaleY() {
		return super.getScaleY() + ( isPulsing() ? pulseScaleY : 0f );
	}
	
	/**
	 * Moves pulseTime between 0 and 1.6 and maps it through a sine curve from +0.01 to -0.01, so
	 * the scale moves at most 0.01 from its base; one full up-and-down cycle takes 3.2 seconds.
	 */
	@Override
	protected void update(float dt)
	{
		if ( !isPulsing() )
			return;
		
		// The pulse runs back and forth over a period of 1.6 seconds
		if ( pulseUp )
		{
			pulseTime += dt;
			if ( pulseTime < 0f )
				pulseTime = 0f;
			
			if ( pulseTime > 1.6f )
			{
				// Clamps to 1.6 and turns around, dropping the overshoot: 1.5 plus 0.2 ends at
				// 1.6.
				pulseTime -= pulseTime - 1.6f;
				pulseUp = !pulseUp;
			}
		}
		else
		{
			pulseTime -= dt;
			if ( pulseTime > 1.6f )
				pulseTime = 1.6f;
			
			if ( pulseTime < 0f )
			{
				// Reflects the undershoot instead: 0.1 minus 0.3 ends at 0.2, now moving up.
				pulseTime = -pulseTime;
				pulseUp = !pulseUp;
			}
		}
		
		pulseScaleX = Interpolation.sine.apply( 0.01f, -0.01f, pulseTime / 1.6f );
		pulseScaleY = Interpolation.sine.apply( 0.01f, -0.01f, pulseTime / 1.6f );
	}	
}
