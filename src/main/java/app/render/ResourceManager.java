/*
 * Keeps libGDX assets in fixed-size array slots and loads them lazily. Each load method fills a
 * slot only when it is empty, and each getter returns whatever the slot holds, possibly null.
 * Names come from ResourceNames by slot index, so an atlas must be loaded before regions or
 * patches are taken from it, and patches always come from atlas slot 3. dispose frees atlases,
 * textures, fonts, sounds and music, but only nulls regions, patches and texture regions, since
 * these are views onto textures owned by the atlases and textures.
 */
package app.render;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.utils.Disposable;

import app.engine.FontBundle;
import app.engine.GameUtils;
import app.graphics.BaseScreen;
import app.prefs.SettingsStore;

public class ResourceManager implements ResourceLoader, Disposable {

	/**
	 * Array sizes fix the valid slots: the 4 atlases, 13 patches and 3 fonts match the lengths of
	 * atlasNames, patchNames and fontNames.
	 */
	private TextureAtlas atlases[] = new TextureAtlas[4];
	private TextureAtlas.AtlasRegion regions[] = new TextureAtlas.AtlasRegion[100];
	private NinePatch patches[] = new NinePatch[13];
	private TextureRegion textureRegions[] = new TextureRegion[1];
	private Texture textures[] = new Texture[1];
	private FontBundle fonts[] = new FontBundle[3];
	private Sound sounds[] = new Sound[23];
	private Music musics[] = new Music[2];

	private void disposeAll(Disposable arr[]) {
		if (arr == null)
			return;
		for (int i = 0; i < arr.length; ++i) {
			Disposable disp = arr[i];
			if (disp != null)
				disp.dispose();
			// Nulling after dispose lets a later load call refill the slot instead of finding a
			// disposed object.
			arr[i] = null;
		}
	}

	private void clearAll(Object arr[]) {
		if (arr == null)
			return;
		for (int i = 0; i < arr.length; ++i) {
			if (arr[i] != null)
				arr[i] = null;
			arr[i] = null;
		}
	}

	@Override
	public void loadPatches(int ind, int end) {
		for (int i = ind; i < end; ++i)
			loadPatch(i);
	}

	@Override
	public void loadRegions(int ind, int end, int atlasType) {
		for (int i = ind; i < end; ++i)
			this.loadRegionForType(i, atlasType);
	}

	@Override
	public void loadTexture(int ind, String name) {
		if (textures[ind] == null)
			textures[ind] = new Texture(name);
	}

	@Override
	public TextureAtlas.AtlasRegion getRegion(int ind) {
		return regions[ind];
	}

	@Override
	public void dispose() {
		clearAll(regions);
		clearAll(patches);
		clearAll(textureRegions);
		disposeAll(atlases);
		disposeAll(textures);
		disposeAll(fonts);
		disposeAll(sounds);
		disposeAll(musics);
	}

	@Override
	public void loadSound(int ind, String name) {
		if (sounds[ind] == null) {
			sounds[ind] = Gdx.audio.newSound(Gdx.files.internal(name));
			GameUtils.logDebug("loadSound " + ind + " name=" + name);
		}
	}

	public TextureRegion getTextureRegion(int i) {
		return this.textureRegions[i];
	}

	@Override
	public void createTextureRegion(int toInd, int fromInd) {
		if (textureRegions[toInd] == null) {
			// The region is flipped on the y axis, as atlas regions are in loadRegionFromAtlas.
			textureRegions[toInd] = new TextureRegion(textures[fromInd]);
			textureRegions[toInd].flip(false, true);
		}
	}

	@Override
	public NinePatch getPatch(int ind) {
		return this.patches[ind];
	}

	@Override
	public TextureAtlas getAtlas(int ind) {
		return atlases[ind];
	}

	@Override
	public void reloadBackground(int ind) {
		// Only slot 0 is handled; any other index does nothing.
		if (ind == 0) { // фон
			if (textures[ind] == null) {
				// фон не создан, создаем его
				// и выходим
				textures[ind] = new Texture(BaseScreen.getBackgroundPath(
						BaseScreen.getBackgroundIndex()));
			} else {
				// фон уже создан, заменяем его следующим
				Texture backTex;
				// The new texture is created before the old one is disposed, so slot 0 never holds
				// a disposed texture.
				int bgInd = BaseScreen.nextBackgroundIndex();
				backTex = new Texture(BaseScreen.getBackgroundPath(bgInd));

				Texture tex = textures[ind];

				textures[ind] = backTex;
				tex.dispose();
				// The texture region must be cleared first, since createTextureRegion skips a
				// filled slot and would keep pointing at the disposed texture.
				this.clearTextureRegion(0);
				this.createTextureRegion(0, 0);
				// Stores the chosen background index in the settings.
				SettingsStore.getInstance().changeBackground(bgInd);
			}
		}
	}

	public void loadRegionForType(int ind, int atlasType) {
		String name = null;
		// Types 0, 1 and 3 share the regionNames table by slot index.
		if (atlasType == 0 || atlasType == 1 || atlasType == 3) {
			name = ResourceNames.regionNames[ind];
		}
		loadRegionFromAtlas(ind, name, atlasType);
	}

	@Override
	public void loadFont(int index) {
		if (fonts[index] == null) {
			// For example, index 2 yields data/fonts/numbers64.png and data/fonts/numbers64.fnt.
			String textureName = "data/fonts/" + ResourceNames.fontNames[index] + ".png";
			String fontName = "data/fonts/" + ResourceNames.fontNames[index] + ".fnt";
			fonts[index] = new FontBundle(textureName, fontName, null);
		}
	}

	@Override
	public FontBundle getFont(int ind) {
		return fonts[ind];
	}

	@Override
	public Sound getSound(int id) {
		return sounds[id];
	}

	public void loadRegionFromAtlas(int indexSrc, String name, int atlasType) {
		if (regions[indexSrc] == null) {
			regions[indexSrc] = atlases[atlasType].findRegion(name);
			// A name not found in the atlas is logged and the slot stays null, so a later call
			// looks it up again.
			if (regions[indexSrc] == null) {
				GameUtils.logDebug("loadAtlasRegion Error for " + name);
			} else {
				regions[indexSrc].flip(false, true);
			}
		}
	}

	@Override
	public void loadPatch(int ind) {
		if (patches[ind] == null) {
			String name = ResourceNames.patchNames[ind];
			patches[ind] = this.atlases[3].createPatch(name);
		}
	}

	@Override
	public Music getMusic(int index) {
		return musics[index];
	}

	@Override
	public void loadAtlas(int ind) {
		if (atlases[ind] == null) {
			// For example, ind 3 builds the path data/buttons.txt.
			StringBuffer sb = new StringBuffer();
			sb.append("data/").append(ResourceNames.atlasNames[ind])
					.append(".txt");
			atlases[ind] = new TextureAtlas(sb.toString());
		}
	}

	public void clearTextureRegion(int ind) {
		textureRegions[ind] = null;
	}

	@Override
	public void loadMusic(int ind, String name, boolean isLooped) {
		if (musics[ind] == null) {
			musics[ind] = Gdx.audio.newMusic(Gdx.files.internal(name));
			musics[ind].setLooping(isLooped);
			// Every music track starts at half volume.
			musics[ind].setVolume(0.5f);
		} 
	}
}
