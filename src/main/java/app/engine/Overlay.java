package app.engine;

/**
 * MainGame registers each screen as this overlay's listener.
 */
public interface Overlay {
    void clear();

    boolean isReady();

    void setEnabled(boolean enabled, boolean animated);

    void setListener(ViewListener viewListener);

    void close();

    void open();

    void reload();

    void reportProgress(int first, int second, int third);
}
