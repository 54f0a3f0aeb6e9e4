/*
 * Captures the current frame buffer as a Pixmap and passes it to the platform together with an
 * external-storage file handle, returning that file's absolute path. Production builds and any
 * exception both give null. The pixmap is disposed in a finally block right after the platform
 * call, so the platform must finish with it before returning.
 */
package app.engine;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.utils.ScreenUtils;

import java.nio.Buffer;
import java.nio.ByteBuffer;

public abstract class ScreenshotHelper {
    private static Pixmap readFrameBuffer(int x, int y, int width, int height, boolean flipY) {
        Pixmap source = ScreenUtils.getFrameBufferPixmap(x, y, width, height);
        if (flipY) {
            // Reverse the row order, since the frame buffer is read bottom-up
            ByteBuffer pixels = source.getPixels();
            // tmp holds the whole image at 4 bytes per pixel.
            byte[] tmp = new byte[width * height * 4];
            int numBytes = width * 4;
            int i = 0;
            // Row i of tmp is copied from source row height-1-i, so with height 3, source rows 2,
            // 1 and 0 land at tmp rows 0, 1 and 2.
            while (i < height) {
                ((Buffer) pixels).position((height - i - 1) * numBytes);
                pixels.get(tmp, i * numBytes, numBytes);
                i++;
            }
            ((Buffer) pixels).clear();
            pixels.put(tmp);
        }
        return source;
    }

    public static String saveScreenshot(Platform platform) {
        if (BuildFlags.isProduction()) {
            return null;
        }
        try {
            FileHandle file = Gdx.files.external("t4agscreenshot.png");
            Pixmap pixmap = readFrameBuffer(0, 0, Gdx.graphics.getWidth(), Gdx.graphics.getHeight(), false);
            try {
                platform.saveScreenshot(file, pixmap);
            } finally {
                pixmap.dispose();
            }
            return file.file().getAbsolutePath();
        } catch (Exception e) {
            GameUtils.logDebug("saveScreenshot error=" + e.getMessage());
            return null;
        }
    }
}
