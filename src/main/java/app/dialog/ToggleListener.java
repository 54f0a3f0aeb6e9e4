/*
 * Callback ImageActor.setPressed invokes on its graphic with the new pressed state.
 */
package app.dialog;

public interface ToggleListener
{
    public void onToggle(boolean on);
}
