/*
 * Base for positioned, drawable, touch-aware widgets built on Actor. Each draw() skips disabled or
 * clipped widgets, runs the update hook, then builds a local matrix on top of the batch's current
 * transform, so the backdrop, the subclass content and the overlay are all drawn in the widget's
 * own coordinates. Size is content size plus four margins, floored by a minimum size, and layout()
 * can move spare room into the margins according to the align bits. handleTouch() turns press,
 * move and release samples into hit tests, throttled actions, release callbacks and incremental
 * drag deltas.
 */
package app.dialog;

import animation.Drawable;
import animation.LayoutDrawable;
import app.engine.GameHost;
import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.utils.Disposable;
import game.board.Actor;

public abstract class BaseWidget extends Actor implements Disposable
{
	public static interface PressListener
	{
		void onPress( BaseWidget widget, boolean pressed );
	}
	
	public static interface DragListener
	{
		void onDrag( float x, float y, boolean dragged, boolean released, BaseWidget widget );
	}
	
	public static interface ActionListener
	{
		void onAction( BaseWidget widget );
	}
	
	public static interface ReleaseListener
	{
		void onRelease( BaseWidget widget );
	}
	
	/**
	 * Shared by every widget; each completed draw() adds one and nothing here resets it.
	 */
	public static int drawCount = 0;
	
	private ReleaseListener releaseListener;
	private DragListener dragListener;
	private PressListener pressListener;
	
	private GameHost host;
	
	private int id;
	private int anchor;
	private int originFlags;
	private float drawWidth;
	private float drawHeight;
	private float drawOffsetX;
	private float drawOffsetY;
	private int align;
	private float offsetX;
	private float offsetY;
	private float contentWidth;
	private float contentHeight;
	private float minWidth;
	private float minHeight;
	private float marginLeft;
	private float marginBottom;
	private float marginRight;
	private float marginTop;
	private float translateX;
	private float translateY;
	private boolean disabled;
	private boolean visible;
	private float pressX;
	private float pressY;
	
	/**
	 * Minimum milliseconds between two fired actions; zero lets every action through.
	 */
	private int eventInterval;
	private long lastActionTime;
	
	/**
	 * Set once the pointer has moved past the drag threshold during the current press; cleared on
	 * each new press and on release.
	 */
	private boolean dragStarted;
	/**
	 * Set when a press lands inside the widget; only then do move samples count toward a drag.
	 */
	private boolean pressHit;
	private boolean touchable;
	private boolean pressed;
	private boolean hovered;
	private boolean dragX;
	private boolean dragY;
	
	private LayoutDrawable backdrop;
	private Drawable overlay;
	
	private ActionListener actionListener;
	
	/**
	 * Rebuilt from savedTransform by applyTransform() on every draw and reused across draws.
	 */
	private Matrix4 localTransform = new Matrix4();
	/**
	 * Batch state captured before drawing and put back afterwards.
	 */
	private Matrix4 savedTransform = new Matrix4();
	private Color savedColor = new Color( Color.WHITE );
	
	/**
	 * Extra scale for subclasses that animate a pulse; BaseWidget itself never reads these.
	 */
	protected float pulseScaleX = 0f;
	protected float pulseScaleY = 0f;
	protected float pulseTime;
	protected boolean pulseUp = true;
	
	/**
	 * Starts hidden and enabled, with no action throttle, anchor and origin flags 9, and align 18,
	 * which sets bits 2 and 0x10 so layout() centres content on both axes.
	 */
	public BaseWidget()
	{
		setEventInterval( 0 );
		lastActionTime = 0;
		
		setDisabled( false );
		setVisible( false );
		
		setAnchor( 9 );
		setOriginFlags( 9 );
		setAlign( 18 );
		
		resetTranslation();
	}
	
	/**
	 * True when the point lies strictly inside the box at (originX, originY) after it is shrunk or
	 * grown about its centre; the seventh argument scales the width and the eighth the height.
	 * Example: a box spanning x 0..100 with factor 0.8 accepts x between 10 and 90.
	 */
	private boolean hitTest( float pointX, float pointY, float originX, float originY, float boundsWidth, float boundsHeight, float pressedScale, float normalScale )
	{
		float widthAdjust = boundsWidth * pressedScale;
		float heightAdjust = boundsHeight * normalScale;
		
		return pointX > originX + (boundsWidth - widthAdjust) / 2f && pointX < originX + (boundsWidth + widthAdjust) / 2f && pointY > originY + (boundsHeight - heightAdjust) / 2f && pointY < originY + (boundsHeight + heightAdjust) / 2f;
	}

	public boolean isDragX()
	{
		return dragX;
	}

	public boolean isDragY()
	{
		return dragY;
	}

	/**
	 * Clears the pressed and hovered flags first, so the release that ends a drag fires neither
	 * the action nor the release listener. The listener is called only when at least one axis is
	 * enabled, and a disabled axis reports 0.
	 */
	protected void fireDrag( float dX, float dY, boolean dragged, boolean released )
	{
		if ( isPressed() )
			setPressed( false );
		
		if ( isHovered() )
			setHovered( false );
		
		if ( ( isDragX() || isDragY() ) && getDragListener() != null )
			getDragListener().onDrag( isDragX() ? dX : 0f, isDragY() ? dY : 0f, dragged, released, this );
	}

	/**
	 * Feeds one pointer sample: pressedNow marks a new press, pressedNow and pressedBefore both
	 * false mark a release, and pressedBefore alone after a hit marks a move. Disabled widgets
	 * ignore input, and every path returns false.
	 */
	public boolean handleTouch( float screenX, float screenY, boolean pressedNow, boolean pressedBefore )
	{
		if ( isDisabled() )
			return false;

		float delta;
		float xDisp;
		float yDisp;
		boolean dragged;
		boolean shouldDrag = true;

		if ( pressedNow )
		{
			// Handle press
			pressX = screenX;
			pressY = screenY;
			dragStarted = false;

			// Sets pressed on a hit or hovered on a miss as a side effect; a miss leaves pressHit
			// as it was.
			if ( checkTouchHit( screenX, screenY ) )
				pressHit = true;
		}
		else if ( !pressedBefore )
		{
			// A drag in progress gets a final callback with released true; fireDrag runs before
			// release(), so it has already cleared the flags release() checks.
			if ( dragStarted )
				fireDrag( screenX - pressX, screenY - pressY, false, true );
			release();
			dragStarted = false;
			pressHit = false;
		}
		else if ( pressedBefore && pressHit )
		{
			/*
			 * Handle drag - don't consider it a drag until the user pans some minimum distance from the press location.
			 * Raise the threshold scalar to be more strict about deciding to drag (reduce accidental drags if the finger is shaky when clicking/tapping).
			 */
			delta = getDragThreshold();
			// Deltas are measured from the last drag callback, not the original press, because the
			// press point is moved forward after each callback.
			xDisp = screenX - pressX;
			yDisp = screenY - pressY;
			// Example with threshold 50: a press at (100,100) and a move to (130,160) starts the
			// drag and reports (30,60) with dragged true; a later move to (135,170) reports (5,10)
			// with dragged false.
			if ( ( !dragStarted ) && ( Math.abs( xDisp ) > delta || Math.abs( yDisp ) > delta ) )
				dragStarted = true; // true as long as the user is currently dragging, return to false once the drag is complete
			else
				shouldDrag = false;

			dragged = false;
			if ( dragStarted )
			{
				dragged = true;
				// The third argument is true only on the sample that crosses the threshold; the
				// fourth is false here because dragged was just set.
				fireDrag( xDisp, yDisp, shouldDrag, !dragged );

				// Reset the press location to the last event position. Makes it easier to determine delta during drag.
				pressX = screenX;
				pressY = screenY;
			}
		}

		return false;
	}
	
	/**
	 * True when the unscaled box, at its anchored position plus translation, lies wholly left,
	 * right, below or above the clip rectangle; touching an edge counts as inside, and a null clip
	 * never culls. greaterX/greaterY hold the left and bottom edges, lesserX/lesserY the right and
	 * top edges.
	 */
	public boolean isOutside( Rectangle clipBounds )
	{
		boolean isOut = false;
		if ( clipBounds == null )
			return isOut;
		
		float greaterX = getActorX() + getTranslateX();
		float greaterY = getActorY() + getTranslateY();
		
		float lesserX = getWidth() + greaterX;
		float lesserY = getHeight() + greaterY;

		if ( lesserX < clipBounds.x || greaterX > clipBounds.x + clipBounds.width )
			isOut = true;
		else if ( lesserY < clipBounds.y || greaterY > clipBounds.y + clipBounds.height )
			isOut = true;
		else
			isOut = false;
	    
	    return isOut;
	}

	/**
	 * Throttled by eventInterval; Math.abs counts a clock that stepped backwards as elapsed time.
	 * With an interval of 300, a call 120 ms after the last one is dropped. The timestamp advances
	 * even when no listener is set.
	 */
	protected void fireAction()
	{
		// Don't fire if not enough time has elapsed since last press
		if ( Math.abs( System.currentTimeMillis() - lastActionTime ) < getEventInterval() )
			return;

		lastActionTime = System.currentTimeMillis();

		if ( getActionListener() != null )
			getActionListener().onAction( this );
	}

	/**
	 * Writes margins plus content into Actor's own size; getWidth() and getHeight() still floor
	 * the result by the minimum size.
	 */
	public void updateSize()
	{
		float width = getMarginLeft() + getMarginRight() + getContentWidth();
		float height = getMarginBottom() + getMarginTop() + getContentHeight();
		setWidth( width );
		setHeight( height );
	}
	
	/**
	 * Moves spare room into the margins, and does nothing on an axis without spare room. Example:
	 * content 200 wide, margins 40 and 40, minimum width 500 leaves 220 spare; bit 2 makes both
	 * margins 150, bit 4 alone makes the left margin 260. Each margin setter calls updateSize(),
	 * so the actor's own width then equals the minimum.
	 */
	public void layout()
	{
		int align = getAlign();
		
		float remainingWidth = getWidth() - ( getContentWidth() + getMarginLeft() + getMarginRight() );
		float remainingHeight = getHeight() - ( getContentHeight() + getMarginBottom() + getMarginTop() );
		
		// Horizontal: bit 2 splits the free space, bit 4 puts it all on the left margin
		if ( remainingWidth > 0 )
		{
			if ( ( align & 2 ) != 0 )
			{
				// Centring replaces both old margins rather than adding to them.
				setMarginLeft( ( getWidth() - getContentWidth() ) / 2f );
				setMarginRight( ( getWidth() - getContentWidth() ) / 2f );
			}
			else if ( ( align & 4 ) != 0 )
				setMarginLeft( getMarginLeft() + remainingWidth );
		}
		
		// Vertical: bit 0x10 splits the free space, bit 0x20 puts it all on the bottom margin
		if ( remainingHeight > 0 )
		{
			if ( ( align & 0x10 ) != 0 )
			{
				setMarginTop( ( getHeight() - getContentHeight() ) / 2f );
				setMarginBottom( ( getHeight() - getContentHeight() ) / 2f );
			}
			else if ( ( align & 0x20 ) != 0 )
				setMarginBottom( getMarginBottom() + remainingHeight );
		}
	}
	
	/**
	 * Disabled widgets and widgets wholly outside clipBounds are skipped before update(), so their
	 * animation does not advance.
	 */
	public void draw( Camera camera, SpriteBatch batch, float deltaTime, Rectangle clipBounds )
	{
		if ( isDisabled() )
			return;
		
		if ( isOutside( clipBounds ) )
			return;
		
		update( deltaTime );
		
		// Must be captured before applyTransform(), which multiplies the local matrix by
		// savedTransform; restoring it at the end lets the next widget draw under the parent's
		// transform and colour.
		savedTransform.set( batch.getTransformMatrix() );
		savedColor.set( batch.getColor() );
		
		applyTransform();
		batch.setTransformMatrix( localTransform );
		batch.setColor( getColor() );
		
		// Backdrop and overlay coordinates are local: (0,0) is the widget's bottom-left before
		// rotation and scale.
		Drawable backdrop = getBackdrop();
		if ( backdrop != null )
			backdrop.draw( batch, 0, 0, getWidth(), getHeight() );

		drawContent( camera, batch, deltaTime, clipBounds );
		
		Drawable overlayDrawable = getOverlay();
		if ( overlayDrawable != null )
		{
			float overlayWidth = getDrawWidth();
			float overlayHeight = getDrawHeight();
			// The point of the overlay picked by originFlags is lined up with the same point of
			// the widget. With flags 9 neither alignment bit is set, so the overlay sits at the
			// draw offset from the bottom-left; with bits 2 and 0x10, a 40 by 40 overlay in a 100
			// by 60 widget lands at (30,10).
			float overlayX = getDrawOffsetX() + alignHorizontal( originFlags, getWidth() ) - alignHorizontal( originFlags, overlayWidth );
			float overlayY = getDrawOffsetY() + alignVertical( originFlags, getHeight() ) - alignVertical( originFlags, overlayHeight );
			
			overlayDrawable.draw( batch, overlayX, overlayY, overlayWidth, overlayHeight );
		}
		
		batch.setTransformMatrix( savedTransform );
		batch.setColor( savedColor );
		
		drawCount++;
	}
	
	/**
	 * Applies savedTransform, moves to the widget's centre, rotates about z, scales, then moves
	 * back by half the size, so rotation and scale pivot on the centre and the bottom-left stays
	 * at the anchored position when both are identity.
	 */
	protected void applyTransform()
	{
		float width = getWidth();
		float height = getHeight();
		
		float scaleX = getScaleX();
		float scaleY = getScaleY();
		
		float rotation = getRotation();
		
		localTransform.idt();
		localTransform.mul( savedTransform );
		
		localTransform.translate( getActorX() + getTranslateX() + width / 2f, getActorY() + getTranslateY() + height / 2f, 0f );
		localTransform.rotate( 0f, 0f, 1f, rotation );
		localTransform.scale( scaleX, scaleY, 1f );
		localTransform.translate( -width / 2f, -height / 2f, 0f );	
	}
	
	/**
	 * Hook for subclasses, called between backdrop and overlay under the widget's transform and
	 * colour.
	 */
	protected void drawContent( Camera camera, SpriteBatch batch, float deltaTime, Rectangle clipBounds )
	{
		return;
	}
	
	public int getAnchor()
	{
		return anchor;
	}
	
	public void resetTranslation()
	{
		setTranslateX( 0f );
		setTranslateY( 0f );
	}
	
	/**
	 * Returns how much of a width to move by: half with bit 2, the whole with bit 4 when bit 2 is
	 * clear, otherwise 0. Example: 120 gives 60, 120 or 0.
	 */
	public float alignHorizontal( int flags, float coord )
	{
		if ( ( flags & 2 ) != 0 ) {
			coord = coord / 2f;
		} else if ( ( flags & 4 ) == 0 ) {
			coord = 0f;
		}

		return coord;
	}
	
	public void setAnchor( int anchor )
	{
		this.anchor = anchor;
	}
	
	/**
	 * Vertical counterpart: bit 0x10 halves, bit 0x20 keeps the whole value, otherwise 0.
	 */
	public float alignVertical( int flags, float coord )
	{
		if ( ( flags & 0x10 ) != 0 ) {
			coord = coord / 2f;
		} else if ( ( flags & 0x20 ) == 0 ) {
			coord = 0f;
		}

		return coord;
	}
	
	public void setBackdrop( LayoutDrawable drawable )
	{
		backdrop = drawable;
	}
	
	public LayoutDrawable getBackdrop()
	{
		return backdrop;
	}
	
	public void setEventInterval( int millis )
	{
		eventInterval = millis;
	}
	
	public int getEventInterval()
	{
		return eventInterval;
	}
	
	public void setTouchable( boolean isEnabled )
	{
		touchable = isEnabled;
	}
	
	public int getAlign()
	{
		return align;
	}
	
	/**
	 * Also passes the new state to the backdrop's onToggle.
	 */
	public void setPressed( boolean pressed )
	{
		this.pressed = pressed;
		if ( getBackdrop() != null )
			getBackdrop().onToggle( pressed );
	}
	
	public float getContentHeight()
	{
		return contentHeight;
	}
	
	public void setAlign( int align )
	{
		this.align = align;
	}
	
	public float getContentWidth()
	{
		return contentWidth;
	}
	
	public void setContentHeight( float contentHeight )
	{
		this.contentHeight = contentHeight;
	}
	
	public Drawable getOverlay()
	{
		return overlay;
	}
	
	public void setContentWidth( float contentWidth )
	{
		this.contentWidth = contentWidth;
	}
	
	public float getDrawHeight()
	{
		return drawHeight;
	}
	
	/**
	 * Only this content setter refreshes the size; the single-axis setters leave it stale until
	 * updateSize() runs.
	 */
	public void setContentSize( float width, float height )
	{
		setContentWidth( width );
		setContentHeight( height );
		updateSize();
	}
	
	public float getDrawWidth()
	{
		return drawWidth;
	}
	
	/**
	 * The overlay's draw size starts at the drawable's minimum size, or 0 by 0 when cleared; later
	 * setDrawWidth/setDrawHeight calls override it.
	 */
	public void setOverlay( Drawable drawable )
	{
		this.overlay = drawable;
		float drawableWidth = drawable == null ? 0f : drawable.getMinWidth();
		float drawableHeight = drawable == null ? 0f : drawable.getMinHeight();
		setDrawWidth( drawableWidth );
		setDrawHeight( drawableHeight );
	}
	
	public float getDrawOffsetX()
	{
		return drawOffsetX;
	}
	
	public void setOriginFlags( int flags )
	{
		originFlags = flags;
	}
	
	public float getDrawOffsetY()
	{
		return drawOffsetY;
	}
	
	public void setDrawHeight( float height )
	{
		drawHeight = height;
	}
	
	/**
	 * Pixels the pointer must move along either axis before a press becomes a drag.
	 */
	protected float getDragThreshold()
	{
		return 50f;
	}
	
	public void setDrawWidth( float width )
	{
		drawWidth = width;
	}
	
	public GameHost getHost()
	{
		return host;
	}
	
	public void setHost( GameHost host )
	{
		this.host = host;
	}
	
	public int getId()
	{
		return id;
	}
	
	public void setId( int id )
	{
		this.id = id;
	}
	
	public float getMinHeight()
	{
		return minHeight;
	}
	
	public void setDisabled( boolean disabled )
	{
		this.disabled = disabled;
	}
	
	public float getMinWidth()
	{
		return minWidth;
	}
	
	public void setMinHeight( float height )
	{
		minHeight = height;
	}
	
	public PressListener getPressListener()
	{
		return pressListener;
	}
	
	public void setMinWidth( float width )
	{
		minWidth = width;
	}
	
	public ActionListener getActionListener()
	{
		return actionListener;
	}
	
	public void setVisible( boolean visible )
	{
		this.visible = visible;
	}
	
	public DragListener getDragListener()
	{
		return dragListener;
	}
	
	public void setPressListener( PressListener l )
	{
		this.pressListener = l;
	}
	
	/**
	 * Only drops the drawable references and calls nothing on them; clearing the overlay also
	 * zeroes its draw size.
	 */
	@Override
	public void dispose()
	{
		setBackdrop( null );
		setOverlay( null );
	}
	
	public ReleaseListener getReleaseListener()
	{
		return releaseListener;
	}
	
	/**
	 * A non-null listener makes the widget touchable; null leaves the flag as it was.
	 */
	public void setActionListener( ActionListener listener )
	{
		if ( listener != null )
			setTouchable( true );
		actionListener = listener;
	}
	
	public float getOffsetX()
	{
		return offsetX;
	}
	
	public void setDragListener( DragListener l )
	{
		this.dragListener = l;
	}
	
	public float getOffsetY()
	{
		return offsetY;
	}
	
	public void setReleaseListener( ReleaseListener l )
	{
		this.releaseListener = l;
	}
	
	public float getMarginTop()
	{
		return marginTop;
	}
	
	public void setOffset( float x, float y )
	{
		offsetX = x;
		offsetY = y;
	}
	
	public float getMarginLeft()
	{
		return marginLeft;
	}
	
	public void setHovered( boolean hovered )
	{
		this.hovered = hovered;
	}
	
	/**
	 * Layout, hit testing, culling and drawing all read size through these overrides, so they all
	 * see at least the minimum size.
	 */
	@Override
	public float getHeight()
	{
		return Math.max( super.getHeight(), getMinHeight() );
	}
	
	public float getMarginRight()
	{
		return marginRight;
	}
	
	/**
	 * Each setter calls updateSize(), so the size is recomputed four times and only the last pass
	 * sees all four margins.
	 */
	public void setMargin( float margin )
	{
		setMarginLeft( margin );
		setMarginRight( margin );
		setMarginBottom( margin );
		setMarginTop( margin );
	}
	
	public float getMarginBottom()
	{
		return marginBottom;
	}
	
	public void setMargins( float left, float bottom, float right, float top )
	{
		setMarginLeft( left );
		setMarginRight( right );
		setMarginBottom( bottom );
		setMarginTop( top );
	}
	
	public float getTranslateX()
	{
		return translateX;
	}
	
	public void setMarginTop( float height )
	{
		marginTop = height;
		updateSize();
	}
	
	public float getTranslateY()
	{
		return translateY;
	}
	
	public void setMarginLeft( float width )
	{
		marginLeft = width;
		updateSize();
	}
	
	@Override
	public float getWidth()
	{
		return Math.max( super.getWidth(), getMinWidth() );
	}
	
	/**
	 * Compensates for scaling: bit 1 adds half the given difference, bit 4 without bit 1 subtracts
	 * all of it, otherwise 0.
	 */
	public float horizontalAlignOffset( int flags, float boundsWidth )
	{
		return ( flags & 1 ) != 0 ? boundsWidth / 2f : ( flags & 4 ) != 0 ? -boundsWidth : 0f;
	}
	
	public void setMarginRight( float width )
	{
		marginRight = width;
		updateSize();
	}
	
	/**
	 * Bit 8 adds half the difference, bit 0x20 without bit 8 subtracts half, otherwise 0.
	 */
	public float verticalAlignOffset( int flags, float boundsHeight )
	{
		return ( flags & 8 ) != 0 ? boundsHeight / 2f : ( flags & 0x20 ) != 0 ? -boundsHeight / 2f : 0f;
	}
	
	public void setMarginBottom( float height )
	{
		marginBottom = height;
		updateSize();
	}
	
	public float getScaledHeight()
	{
		return getHeight() * getScaleY();
	}
	
	public void setTranslateX( float translateX )
	{
		this.translateX = translateX;
	}
	
	public float getScaledWidth()
	{
		return getWidth() * getScaleX();
	}
	
	public void setTranslateY( float translateY )
	{
		this.translateY = translateY;
	}
	
	/**
	 * Resolves the drawn left edge from offset, anchor and scale. Example with anchor 9: bit 1 is
	 * set and bits 2 and 4 are not, so a 100-wide widget at scale 1.2 with offsetX 10 and x 0
	 * gives 10 + (120 - 100) / 2 = 20.
	 */
	public float getActorX()
	{
		float coordWidth = getWidth();
		int flags = getAnchor();
		float alignedWidth = alignHorizontal( flags, coordWidth );
		float originAdjust = horizontalAlignOffset( flags, getScaledWidth() - coordWidth );
		
		return getOffsetX() + originAdjust - alignedWidth + getX();
	}
	
	public void setDragX( boolean dragX )
	{
		this.dragX = dragX;
	}
	
	/**
	 * Same resolution vertically. With anchor 17, bit 0x10 subtracts half the height and neither
	 * bit 8 nor 0x20 is set, so a 60-high widget with offsetY 30 ends at y.
	 */
	public float getActorY()
	{
		float coordHeight = getHeight();
		int flags = getAnchor();
		float alignedHeight = alignVertical( flags, coordHeight );
		float originAdjust = verticalAlignOffset( flags, getScaledHeight() - coordHeight );
		
		return getOffsetY() + originAdjust - alignedHeight + getY();
	}
	
	public void setDragY( boolean dragY )
	{
		this.dragY = dragY;
	}
	
	/**
	 * Runs in draw() before the transform is built, so scale changes made here show in the same
	 * frame.
	 */
	protected void update( float deltaTime )
	{
		return;
	}
	
	/**
	 * A press that hit fires the throttled action; otherwise a press that missed and set hovered
	 * tells the release listener. Both flags are cleared either way, which also notifies the
	 * backdrop.
	 */
	public void release()
	{
		if ( isPressed() )
			fireAction();
		else if ( isHovered() && getReleaseListener() != null )
			getReleaseListener().onRelease( this );

		setPressed( false );
		setHovered( false );
	}
	
	protected boolean isPressed()
	{
		return pressed;
	}
	
	/**
	 * Tests the anchored, translated box, scaled about its centre by the current scale factors.
	 */
	public boolean checkTouchHit( float screenX, float screenY )
	{
		if ( hitTest( screenX, screenY, getActorX() + getTranslateX(), getActorY() + getTranslateY(), getWidth(), getHeight(), getScaleX(), getScaleY() ) )
		{
			setPressed( true );
			return true;
		}
		
		setHovered( true );
		return false;
	}
	
	public boolean isDisabled()
	{
		return disabled;
	}
	
	public boolean isVisible()
	{
		return visible;
	}
	
	public boolean isHovered()
	{
		return hovered;
	}
}
