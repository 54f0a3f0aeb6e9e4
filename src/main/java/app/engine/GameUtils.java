/*
 * Static helpers that write and read length-prefixed int arrays on data streams, draw a rotated
 * region, and log debug text.
 */
package app.engine;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public abstract class GameUtils {
    /**
     * Writes the length and then each value; an empty array writes only 0.
     */
    public static void writeIntArray(int[] values, DataOutputStream dataOutputStream) throws IOException {
        int i = 0;
        int length = values.length;
        dataOutputStream.writeInt(length);
        if (length > 0) {
            while (i < length) {
                dataOutputStream.writeInt(values[i]);
                i++;
            }
        }
    }

    /**
     * Reads the stored count and consumes every value, so the stream stays aligned, but keeps only
     * as many values as fit. A stored 5 read into a 3-slot array keeps 3. A smaller count leaves
     * the rest of the array unchanged, and a count of zero or below reads nothing more.
     */
    public static void readIntArray(int[] values, DataInputStream dataInputStream) throws IOException {
        int count = dataInputStream.readInt();
        if (count > 0) {
            for (int i = 0; i < count; i++) {
                int value = dataInputStream.readInt();
                if (i < values.length) {
                    values[i] = value;
                }
            }
        }
    }

    /**
     * Origin (0, 0) makes the region rotate around the point (x, y), at unit scale.
     */
    public static void drawRegion(SpriteBatch spriteBatch, TextureRegion textureRegion, float x, float y, float rotation, float width, float height) {
        spriteBatch.draw(textureRegion, x, y, 0.0f, 0.0f, width, height, 1.0f, 1.0f, rotation);
    }

    public static void logDebug(String message) {
        // Debug logging is a no-op.
    }
}
