package app.dialog;

/**
 * Smallest size a drawable needs; ImageActor takes its content size from these values.
 */
public interface Measurable
{
   public float getMinWidth();
   
   public float getMinHeight();
}
