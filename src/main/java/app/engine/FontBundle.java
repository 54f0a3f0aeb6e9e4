/*
 * Loads a bitmap font, optionally with a separate mipmapped page texture, and keeps it together
 * with a shader. dispose releases the texture, the shader and the font, so the bundle owns all
 * three, including a shader passed in by the caller.
 */
package app.engine;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.utils.Disposable;

public class FontBundle implements Disposable {
    private ShaderProgram shader;
    private Texture texture;
    private BitmapFont font;

    public FontBundle(String texturePath, String fontPath, ShaderProgram shaderProgram) {
        this.shader = shaderProgram;
        // With a texture path, the font uses that texture as its page; without one, BitmapFont
        // loads the page image named in its font file. The true flag flips glyphs to match a
        // y-down camera.
        if (texturePath != null) {
            Texture texture = new Texture(Gdx.files.internal(texturePath), true);
            this.texture = texture;
            texture.setFilter(Texture.TextureFilter.MipMapLinearNearest, Texture.TextureFilter.Linear);
        }
        this.font = this.texture != null ? new BitmapFont(Gdx.files.internal(fontPath), new TextureRegion(this.texture), true) : new BitmapFont(Gdx.files.internal(fontPath), true);
    }

    /**
     * The texture was handed to the font as a region, so it is released here on its own. Each
     * field is nulled after release, so a second dispose does nothing and getFont returns null
     * afterwards.
     */
    @Override // com.badlogic.gdx.utils.Disposable
    public void dispose() {
        Texture texture = this.texture;
        if (texture != null) {
            texture.dispose();
        }
        this.texture = null;
        ShaderProgram shaderProgram = this.shader;
        if (shaderProgram != null) {
            shaderProgram.dispose();
        }
        this.shader = null;
        BitmapFont bitmapFont = this.font;
        if (bitmapFont != null) {
            bitmapFont.dispose();
        }
        this.font = null;
    }

    public BitmapFont getFont() {
        return this.font;
    }

    public ShaderProgram getShader() {
        return this.shader;
    }
}
