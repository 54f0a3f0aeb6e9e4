/*
 * Declares slot-indexed loading and lookup of game assets: atlases, atlas regions, nine-patches,
 * textures, fonts, sounds and music. Each load call names the slot that a matching getter later
 * reads.
 */
package app.render;

import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;

import app.engine.FontBundle;

public interface ResourceLoader {

	public abstract void loadPatches(int ind, int end);

	/**
	 * Loads region slots from ind up to end, taking them from the atlas chosen by atlasType.
	 */
	public abstract void loadRegions(int ind, int end, int atlasType);

	public abstract void loadTexture(int ind, String name);

	public abstract TextureAtlas.AtlasRegion getRegion(int ind);

	public abstract void loadSound(int ind, String name);

	/**
	 * Builds the texture region in slot toInd from the texture loaded into slot fromInd.
	 */
	public abstract void createTextureRegion(int toInd, int fromInd);

	public abstract NinePatch getPatch(int ind);

	public abstract TextureAtlas getAtlas(int ind);

	/**
	 * Replaces the background held in the given slot.
	 */
	public abstract void reloadBackground(int ind);

	public abstract void loadFont(int index);

	public abstract FontBundle getFont(int ind);

	public abstract Sound getSound(int i);

	public abstract void loadPatch(int ind);

	public abstract Music getMusic(int index);

	public abstract void loadAtlas(int ind);

	public abstract void loadMusic(int ind, String name, boolean isLooped);

}
