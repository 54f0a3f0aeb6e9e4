/*
 * Binary save and load pair; load must read fields in the same order that save wrote them.
 */
package app.engine;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public interface Saveable {
    void load(DataInputStream dataInputStream) throws IOException;

    void save(DataOutputStream dataOutputStream) throws IOException;
}
