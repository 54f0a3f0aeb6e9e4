package app.engine;

/**
 * MainGame removes itself from this hub when it is constructed.
 */
public interface ListenerHub {
    void addListener(EventListener eventListener);

    void clearListener(EventListener eventListener);

    boolean hasListeners();

    void insertListener(int index, EventListener eventListener);

    void onDestroy();

    void removeListener(EventListener eventListener);
}
