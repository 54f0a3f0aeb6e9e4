/*
 * Indexed and keyed string lookup, with the current language and one-value formatting.
 */
package app.engine;

public interface Localizer {
    String formatString(int id, String value);

    String getLanguage();

    String getString(int id);

    String getString(String key);
}
