/*
 * Loads one table of 110 UI strings for the device language and serves them by index. The single
 * instance picks a language from the prefix of the platform locale, records it, and reads
 * data/texts/lang_<code>.dat. Indexed lookups return null when loading failed. Key lookups return
 * the key itself, and formatString puts a value into an indexed string.
 */
package app.engine;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;

import java.io.DataInputStream;

public class LocalizedStrings implements Localizer {
    /**
     * Created on the first getInstance call; later calls ignore their host argument.
     */
    private static LocalizedStrings instance = null;
    private static final String defaultLanguage = null;
    private String language;
    private String[] texts = null;

    /**
     * Valid ids run from 0 to 109; a negative id is out of the array's range. Returns null while
     * the table is not loaded.
     */
    @Override // app.engine.Localizer
    public String getString(int id) {
        if (this.texts != null && id < 110) {
            return this.texts[id];
        }
        return null;
    }

    private LocalizedStrings(GameHost gameHost) {
        Platform platform = gameHost.getPlatform();
        loadTexts(resolveLanguage(platform != null ? platform.getLocale() : null, defaultLanguage));
    }

    @Override // app.engine.Localizer
    public String getString(String key) {
        return key;
    }

    /**
     * With no fixed language, the locale prefix is matched case-sensitively against six languages,
     * and any other locale, or a null one, becomes en. For example, de_DE gives
     * data/texts/lang_de.dat. The language is recorded before loading and reset to null if loading
     * fails.
     */
    private String resolveLanguage(String locale, String language) {
        if (language == null) {
            if (locale != null) {
                if (locale.startsWith("ru")) {
                    language = "ru";
                } else if (locale.startsWith("de")) {
                    language = "de";
                } else if (locale.startsWith("pt")) {
                    language = "pt";
                } else if (locale.startsWith("it")) {
                    language = "it";
                } else if (locale.startsWith("fr")) {
                    language = "fr";
                } else if (locale.startsWith("es")) {
                    language = "es";
                } else {
                    language = "en";
                }
            } else {
                language = "en";
            }
        }
        setLanguage(language);
        return "data/texts/lang_" + language + ".dat";
    }

    public static synchronized LocalizedStrings getInstance(GameHost gameHost) {
        LocalizedStrings localizedStrings;
        synchronized (LocalizedStrings.class) {
            if (instance == null) {
                instance = new LocalizedStrings(gameHost);
            }
            localizedStrings = instance;
        }
        return localizedStrings;
    }

    /**
     * Expects exactly 110 strings in DataInputStream UTF format. The table is allocated before
     * reading, so a file that ends early leaves the remaining entries null. An error while opening
     * the file leaves the table as it was.
     */
    public boolean loadTexts(String path) {
        try {
            FileHandle internal = Gdx.files.internal(path);
            DataInputStream dataInputStream = new DataInputStream(internal.read());
            this.texts = new String[110];
            for (int i = 0; i < 110; i++) {
                this.texts[i] = dataInputStream.readUTF();
            }
            dataInputStream.close();
            return true;
        } catch (Exception e) {
            setLanguage(null);
            return false;
        }
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    /**
     * Every %1 is replaced: a string "%1 of %1" with value 3 gives "3 of 3".
     */
    @Override // app.engine.Localizer
    public String formatString(int id, String value) {
        String string = getString(id);
        if (string != null) {
            return string.replace("%1", value);
        }
        return null;
    }

    @Override // app.engine.Localizer
    public String getLanguage() {
        return this.language;
    }
}
