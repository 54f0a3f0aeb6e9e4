/*
 * Receives an integer result code with optional data.
 */
package app.engine;

public interface EventListener {
    void onEvent(int code, Object data);
}
