/*
 * Game-service overlay offering sign-in, leaderboards, achievements and level results; MainGame
 * adds each screen as a listener.
 */
package app.engine;

public interface Overlay {
    void showLeaderboards();

    boolean isSignedIn();

    void restoreFlags(boolean enabled, boolean animated);

    void addListener(ViewListener viewListener);

    void signOut();

    void signIn();

    void showAchievements();

    void onLevelCompleted(int first, int second, int third);
}
