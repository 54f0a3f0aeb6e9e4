/*
 * Checks that int arrays written with GameUtils.writeIntArray read back with readIntArray into
 * target arrays of any size, without leaving the stream out of step.
 */
package app.engine;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import org.junit.Test;

public class GameUtilsTest {

    private static DataInputStream written(int[]... arrays) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        for (int[] array : arrays) {
            GameUtils.writeIntArray(array, out);
        }
        // A trailing 99 marks the end; reading it last proves every array was consumed in full,
        // including the values that were skipped.
        out.writeInt(99);
        return new DataInputStream(new ByteArrayInputStream(bytes.toByteArray()));
    }

    @Test
    public void intArraysRoundTripAndKeepTheStreamAligned() throws IOException {
        DataInputStream in = written(new int[] {3, 1, 4}, new int[] {7, 8, 9, 10}, new int[0]);

        int[] same = new int[3];
        GameUtils.readIntArray(same, in);
        assertArrayEquals(new int[] {3, 1, 4}, same);

        int[] shorter = {0, 0};
        // The stored array has four values and the target has two, so the last two are read past
        // and dropped.
        GameUtils.readIntArray(shorter, in);
        assertArrayEquals("extra values are dropped", new int[] {7, 8}, shorter);

        int[] untouched = {5, 6};
        GameUtils.readIntArray(untouched, in);
        assertArrayEquals("an empty array reads nothing", new int[] {5, 6}, untouched);

        assertEquals("what follows stays readable", 99, in.readInt());
    }
}
