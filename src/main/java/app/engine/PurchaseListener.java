/*
 * Turns billing result codes into screen feedback. Codes -5, 1, -2 and -1 each show a fixed
 * message id on the screen. Then every code is passed to grantBonus together with a reward flag,
 * and rewarded codes are also logged. With a null screen, only the console line is printed.
 */
package app.engine;

import app.graphics.BaseScreen;

public class PurchaseListener implements EventListener {
    private BaseScreen screen;
    private boolean rewardOnSuccess;

    public PurchaseListener(BaseScreen screen, boolean rewardOnSuccess) {
        this.screen = screen;
        this.rewardOnSuccess = rewardOnSuccess;
    }

    private void notifyScreen(int messageId) {
        BaseScreen baseScreen = this.screen;
        if (baseScreen != null) {
            baseScreen.showMessage(messageId);
        }
    }

    @Override // app.engine.EventListener
    public void onEvent(int code, Object data) {
        if (code == -5) {
            notifyScreen(83);
        } else if (code == 1) {
            notifyScreen(28);
        } else if (code == -2) {
            notifyScreen(29);
        } else if (code == -1) {
            notifyScreen(58);
        }
        System.out.println("IABResultCallback.onResult= " + code + " coins " + code + " state " + (this.screen != null));
        if (this.screen != null) {
            boolean reward = true;
            // The reward flag is true only when rewardOnSuccess is set and the code is 3, 4 or 5.
            // For example, code 4 gives grantBonus(4, true) and then logEvent(4), while code 1
            // shows message 28 and then gives grantBonus(1, false).
            if (!this.rewardOnSuccess || !(code == 3 || code == 4 || code == 5)) {
                reward = false;
            }
            this.screen.grantBonus(code, reward);
            if (reward) {
                this.screen.logEvent(code);
            }
        }
    }
}
