package app.dialog;

/**
 * A position source for DialogWindow.setPositionSource: getMinWidth is x, getMinHeight is y.
 */
public interface Measurable
{
   public float getMinWidth();
   
   public float getMinHeight();
}
