/*
 * Resolves a string key to text; Platform extends this interface.
 */
package app.engine;

public interface Translator {
    String resolveString(String key);
}
