package app.engine;

/**
 * MainGame registers itself as the purchase listener when it is constructed.
 */
public interface ListenerHub {
    void restorePurchases(EventListener eventListener);

    void requestItemDetails(EventListener eventListener);

    boolean isStub();

    void purchase(int index, EventListener eventListener);

    void onDestroy();

    void setPurchaseListener(EventListener eventListener);
}
