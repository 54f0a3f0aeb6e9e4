/*
 * Callback that receives the Overlay once its view is ready.
 */
package app.engine;

public interface ViewListener {
    void onViewReady(Overlay overlay);
}
