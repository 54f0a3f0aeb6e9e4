/*
 * Maps 23 sound-effect ids and 2 music-track ids to asset paths, loads them through the host's
 * asset store, and plays queued sound effects in batches. Callers queue sounds by id with
 * requestSound or setPendingSound, and playPendingSounds then plays each queued id once. Counts
 * stay set after that call, except in the win/lose case, until clearWantToPlay zeroes them. Music
 * id 0 is the game track and id 1 is the menu track. playMusicTrack switches between them, and
 * updateMusic starts or stops music according to the music setting.
 */
package app.engine;

import app.prefs.SettingsStore;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;

public class SoundManager {
    private GameHost host;
    private String[] musicPaths;
    private String[] soundPaths;
    /**
     * Single slot: a later setPendingSound replaces an earlier one, and -1 means consumed.
     */
    private int pendingSound = -1;
    /**
     * One counter per sound id. Its length of 23 also sets the range of ids that setPendingSound
     * and requestSound accept.
     */
    private int[] wantToPlayCounts;

    public SoundManager(GameHost host) {
        this.host = host;
        // Both arrays must stay the same size as the hard-coded bound of 23 in preloadAll.
        this.soundPaths = new String[23];
        this.wantToPlayCounts = new int[23];
        this.soundPaths[0] = "data/sounds/button.ogg";
        this.soundPaths[1] = "data/sounds/swap_gems.ogg";
        this.soundPaths[2] = "data/sounds/wrong_swap.ogg";
        this.soundPaths[3] = "data/sounds/new_gems.ogg";
        this.soundPaths[4] = "data/sounds/spider_move.ogg";
        this.soundPaths[5] = "data/sounds/spider_destroyed.ogg";
        this.soundPaths[6] = "data/sounds/ladybug.ogg";
        this.soundPaths[7] = "data/sounds/disappearance.ogg";
        this.soundPaths[8] = "data/sounds/win.ogg";
        this.soundPaths[9] = "data/sounds/lose.ogg";
        this.soundPaths[10] = "data/sounds/spider_web_destroyed.ogg";
        this.soundPaths[11] = "data/sounds/stone_brake.ogg";
        this.soundPaths[12] = "data/sounds/wood_brake.ogg";
        this.soundPaths[13] = "data/sounds/hammer_hit.ogg";
        this.soundPaths[14] = "data/sounds/booster_extra_turn.ogg";
        this.soundPaths[15] = "data/sounds/line_all_colors.ogg";
        this.soundPaths[16] = "data/sounds/bonus_ready.ogg";
        this.soundPaths[17] = "data/sounds/line_1.ogg";
        this.soundPaths[18] = "data/sounds/line_3.ogg";
        this.soundPaths[19] = "data/sounds/spider_web.ogg";
        this.soundPaths[20] = "data/sounds/coins.ogg";
        this.soundPaths[21] = "data/sounds/pay.ogg";
        this.soundPaths[22] = "data/sounds/water_hit.ogg";
        this.musicPaths = new String[2];
        this.musicPaths[0] = "data/sounds/background.ogg";
        this.musicPaths[1] = "data/sounds/menu.ogg";
    }

    /**
     * Looks the sound up in the host assets, so a sound that is not loaded (null) is skipped.
     * Playback exceptions are printed and swallowed, so one failing sound does not stop the loop
     * in playPendingSounds.
     */
    private void playSoundReal(int soundId) {
        GameUtils.logDebug("playSound " + soundId);
        Sound sound = this.host.getAssets().getSound(soundId);
        if (sound != null) {
            GameUtils.logDebug("playSoundReal " + soundId);
            try {
                sound.play();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Ids outside 0..22 are ignored. A valid id is only turned into a count at the next
     * playPendingSounds call made while sound is enabled.
     */
    public void setPendingSound(int soundId) {
        if (soundId >= 0 && soundId < this.wantToPlayCounts.length) {
            this.pendingSound = soundId;
            System.out.println("IABResultCallback.addCallbackSound " + this.pendingSound);
        }
    }

    /**
     * Repeated requests before playback still play the sound only once, because playPendingSounds
     * only tests whether a count is above 0. Out-of-range ids are ignored.
     */
    public void requestSound(int soundId) {
        if (soundId >= 0 && soundId < this.wantToPlayCounts.length) {
            int[] counts = this.wantToPlayCounts;
            counts[soundId] = counts[soundId] + 1;
            GameUtils.logDebug("addWantToPlay " + soundId);
        }
    }

    public void preloadAll(boolean songMenu) {
        for (int i = 0; i < 23; i++) {
            loadSound(i);
        }
        // Music starts only if track 0 was not loaded before this call. On the first call
        // getMusic(0) is null, so the track chosen by songMenu plays, while a later call leaves
        // playback alone.
        boolean preload = this.host.getAssets().getMusic(0) == null;
        for (int i = 0; i < 2; i++) {
            loadMusic(i);
        }
        if (preload) {
            playMusicTrack(songMenu);
        }
    }

    /**
     * trackId must be 0 or 1, since there is no bounds check. Ids with no path are skipped.
     */
    public void loadMusic(int trackId) {
        if (this.musicPaths[trackId] != null) {
            this.host.getAssets().loadMusic(trackId, this.musicPaths[trackId], true);
        }
    }

    public void loadSound(int soundId) {
        if (this.soundPaths[soundId] != null) {
            this.host.getAssets().loadSound(soundId, this.soundPaths[soundId]);
        }
    }

    /**
     * Does nothing while music is disabled. Missing tracks are skipped, and exceptions are printed
     * and swallowed.
     */
    public void playMusicTrack(boolean songMenu) {
        if (SettingsStore.getInstance().isMusicEnabled()) {
            try {
                Music gameMusic = this.host.getAssets().getMusic(0);
                Music menuMusic = this.host.getAssets().getMusic(1);
                if (songMenu) {
                    if (gameMusic != null && gameMusic.isPlaying()) {
                        gameMusic.stop();
                    }
                    if (menuMusic != null) {
                        menuMusic.play();
                    }
                    // Returning here keeps the menu branch from falling through to the game-track
                    // branch.
                    return;
                }
                if (menuMusic != null && menuMusic.isPlaying()) {
                    menuMusic.stop();
                }
                if (gameMusic != null) {
                    gameMusic.play();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * With sound disabled nothing happens, so counts and the pending sound stay queued for a later
     * call.
     */
    public void playPendingSounds() {
        if (SettingsStore.getInstance().isSoundEnabled()) {
            // A win or lose sound replaces everything else and stops the music
            if (this.wantToPlayCounts[8] > 0 || this.wantToPlayCounts[9] > 0) {
                // If both are queued, the win sound (8) takes precedence over the lose sound (9).
                int endSound = this.wantToPlayCounts[8] > 0 ? 8 : 9;
                // Dropping the pending sound and every count keeps the queued sounds from playing
                // on a later call.
                this.pendingSound = -1;
                clearWantToPlay();
                stopMusic();
                playSoundReal(endSound);
                return;
            }
            // The pending id is counted exactly as requestSound would count it, and the slot is
            // then marked consumed.
            if (this.pendingSound >= 0 && this.pendingSound < this.wantToPlayCounts.length) {
                int[] counts = this.wantToPlayCounts;
                int i = this.pendingSound;
                counts[i] = counts[i] + 1;
                this.pendingSound = -1;
            }
            // Plays each id whose count is above 0 once, in ascending id order, without resetting
            // the counts.
            for (int i = 0; i < this.wantToPlayCounts.length; i++) {
                if (this.wantToPlayCounts[i] > 0) {
                    playSoundReal(i);
                }
            }
        }
    }

    public void clearWantToPlay() {
        for (int i = 0; i < this.wantToPlayCounts.length; i++) {
            this.wantToPlayCounts[i] = 0;
        }
    }

    /**
     * Stops both tracks whatever the music setting is. Both updateMusic (music off) and the
     * win/lose path use it.
     */
    public void stopMusic() {
        Music gameMusic = this.host.getAssets().getMusic(0);
        if (gameMusic != null) {
            gameMusic.stop();
        }
        Music menuMusic = this.host.getAssets().getMusic(1);
        if (menuMusic != null) {
            menuMusic.stop();
        }
    }

    /**
     * With music on, starts the track chosen by songMenu; with music off, stops both tracks.
     */
    public void updateMusic(boolean songMenu) {
        if (SettingsStore.getInstance().isMusicEnabled()) {
            playMusicTrack(songMenu);
        } else {
            stopMusic();
        }
    }
}
