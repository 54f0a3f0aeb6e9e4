/*
 * Device services the game calls through its host: analytics, billing, game services, overlay,
 * ads, reports, screenshots, locale and network state. It extends Translator. MainGame reports
 * user activity to it and hides ads on pause.
 */
package app.engine;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Pixmap;

import app.analytics.AnalyticsSink;

public interface Platform extends Translator {
    AnalyticsSink getAnalytics();

    ListenerHub getBilling();

    GameServices getGameServices();

    float getBannerHeight();

    Overlay getPlayGames();

    boolean isNetworkAvailable();

    void hideAd();

    void sendReport(String recipient, String subject, String body, String attachment);

    void setUserActive(boolean active);

    void showRating();

    String getLocale();

    void openPage(int id);

    void saveScreenshot(FileHandle fileHandle, Pixmap pixmap);

    void showAd(int id);

    void dismiss();

    void onDialogConfirmed();

    void showPlatformUi();

    void onBonusGranted();
}
