/*
 * Checks, without starting the game, that every asset the loaders name exists under
 * src/main/assets and parses the way the game reads it. Every test builds on asset(), which
 * resolves a relative path and fails at once when the file is missing. atlas() also checks that
 * each page image exists, region() finds a region by name, and field() reads private name arrays
 * out of SoundManager and ParticleManager by reflection. Each test walks one name list (regions
 * and patches, fonts and backgrounds, sounds, particle effects, language tables) and stops at the
 * first asset that does not load.
 */
package assets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.graphics.g2d.ParticleEmitter;
import com.badlogic.gdx.graphics.g2d.TextureAtlas.TextureAtlasData;

import app.engine.SoundManager;
import app.graphics.BaseScreen;
import app.particles.ParticleManager;
import app.render.ResourceNames;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;

import javax.imageio.ImageIO;

import org.junit.Test;

/**
 * Every asset that the loaders name is in src/main/assets and parses as its loader reads it.
 */
public class AssetsTest {
    /**
     * Paths are relative to src/main/assets, so the working directory must be the project root; a
     * missing file fails with its own path in the message instead of a later parse error.
     */
    private static FileHandle asset(String path) {
        File file = new File("src/main/assets", path);
        assertTrue(path + " is missing", file.isFile());
        return new FileHandle(file);
    }

    /**
     * The atlas type indexes ResourceNames.atlasNames, and the pack is read with its images
     * resolved beside the .txt file and with flipping on. Every page image must exist, or the
     * atlas would parse but fail to load on the device.
     */
    private static TextureAtlasData atlas(int type) {
        FileHandle pack = asset("data/" + ResourceNames.atlasNames[type] + ".txt");
        TextureAtlasData data = new TextureAtlasData(pack, pack.parent(), true);
        for (TextureAtlasData.Page page : data.getPages()) {
            assertTrue(page.textureFile.exists());
        }
        return data;
    }

    /**
     * Linear search by exact name; a missing region fails the test with its name, so callers use
     * it purely as an assertion and may ignore the result.
     */
    private static TextureAtlasData.Region region(TextureAtlasData atlas, String name) {
        for (TextureAtlasData.Region region : atlas.getRegions()) {
            if (region.name.equals(name)) {
                return region;
            }
        }
        throw new AssertionError("no region " + name);
    }

    /**
     * A Class owner reads a static field of that class (get with null); any other owner reads the
     * field on its runtime class. getDeclaredField does not search superclasses, so the field must
     * be declared on that exact class.
     */
    private static Object field(Object owner, String name) throws ReflectiveOperationException {
        Field field = (owner instanceof Class ? (Class<?>) owner : owner.getClass()).getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner instanceof Class ? null : owner);
    }

    @Test
    public void atlasesHoldEveryRegionAndPatch() {
        // The regions each screen loads: 0-58 from atlas 0, 59-64 from atlas 1, 65-99 from atlas 3.
        int[][] ranges = {{0, 59, 0}, {59, 65, 1}, {65, 100, 3}};
        for (int[] range : ranges) {
            TextureAtlasData data = atlas(range[2]);
            for (int i = range[0]; i < range[1]; i++) {
                region(data, ResourceNames.regionNames[i]);
            }
        }
        for (String patch : ResourceNames.patchNames) {
            // A nine-patch's split holds four insets, so each patch region must carry all four;
            // atlas(3) is parsed again on every pass.
            assertEquals(4, region(atlas(3), patch).findValue("split").length);
        }
    }

    @Test
    public void fontsAndBackgroundsLoad() throws IOException {
        for (String name : ResourceNames.fontNames) {
            // ImageIO.read returns null when no installed reader understands the bytes, so this
            // proves the page decodes as an image, not merely that it exists.
            assertNotNull(ImageIO.read(asset("data/fonts/" + name + ".png").file()));
            BitmapFont.BitmapFontData font = new BitmapFont.BitmapFontData(asset("data/fonts/" + name + ".fnt"), true);
            // A glyph for the digit zero shows the .fnt file was parsed and defines at least the
            // digits.
            assertNotNull(font.getGlyph('0'));
        }
        for (int i = 0; i < ResourceNames.backgroundNames.length; i++) {
            // Background paths come from BaseScreen.getBackgroundPath, the same call the game
            // uses, one per entry of backgroundNames.
            assertNotNull(ImageIO.read(asset(BaseScreen.getBackgroundPath(i)).file()));
        }
    }

    @Test
    public void soundsAreOgg() throws Exception {
        // The instance is used only to read its path arrays through field().
        SoundManager sounds = new SoundManager(null);
        for (String key : new String[] {"soundPaths", "musicPaths"}) {
            for (String path : (String[]) field(sounds, key)) {
                byte[] bytes = Files.readAllBytes(asset(path).file().toPath());
                // Ogg streams begin with the capture pattern OggS; ISO-8859-1 maps each byte to
                // one char, so the first four bytes compare directly. A file shorter than four
                // bytes throws instead of failing the assertion.
                assertEquals(path, "OggS", new String(bytes, 0, 4, "ISO-8859-1"));
            }
        }
    }

    @Test
    public void particleEmittersFindTheirImages() throws Exception {
        TextureAtlasData particles = atlas(2);
        // PARTICLE_FILES is read from the class, so the static array is checked without
        // constructing a ParticleManager.
        for (String name : (String[]) field(ParticleManager.class, "PARTICLE_FILES")) {
            ParticleEffect effect = new ParticleEffect();
            // loadEmitters parses only the emitter definitions and loads no images, which lets the
            // test check image names against the atlas instead of the file system.
            effect.loadEmitters(asset("data/particles/" + name));
            assertTrue(name, effect.getEmitters().size > 0);
            for (ParticleEmitter emitter : effect.getEmitters()) {
                for (String image : emitter.getImagePaths()) {
                    // Image paths saved with backslashes are turned into forward slashes first, so
                    // nameWithoutExtension strips the directories; what remains must name a region
                    // in atlas 2.
                    region(particles, new FileHandle(image.replace('\\', '/')).nameWithoutExtension());
                }
            }
        }
    }

    @Test
    public void everyLanguageHas110Strings() throws IOException {
        for (String language : new String[] {"en", "ru", "de", "pt", "it", "fr", "es"}) {
            // Each string is stored with DataOutputStream's format: a two-byte length followed by
            // modified UTF-8. Fewer than 110 entries makes readUTF throw EOFException, which fails
            // the test.
            try (DataInputStream in = new DataInputStream(new FileInputStream(asset("data/texts/lang_" + language + ".dat").file()))) {
                for (int i = 0; i < 110; i++) {
                    in.readUTF();
                }
                try {
                    // Any byte left after the 110th string, even a partial one, means extra data;
                    // only end of file here counts as a match.
                    in.readByte();
                    throw new AssertionError(language + " has more than 110 strings");
                } catch (EOFException expected) {
                    // exactly 110
                }
            }
        }
    }
}
