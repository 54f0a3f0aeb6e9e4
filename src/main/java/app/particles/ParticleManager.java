package app.particles;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.utils.Disposable;

public class ParticleManager implements Disposable {
    private static final String[] PARTICLE_FILES = new String[]
        {"broken_tile.p"
         ,"broken_tile2.p"
         ,"broken_tile_color1.p"
         ,"broken_tile_color2.p"
         ,"broken_tile_color3.p"
         ,"firework.p"
         ,"firework_yellow.p"
         ,"blick.p"
         ,"spider.p"
         ,"radian_ex.p"
         ,"broken_stone.p"
         };

    /** Effect indices drawn together by drawGroup, one group per layer */
    private static final int[] FRONT_INDICES = new int[] {0,1,2,3,4,8,10};
    /**
     * Entries are positions in PARTICLE_FILES, so reordering that list changes which effects these
     * groups draw. Indices 5 and 6 are in neither group and only appear through drawSlot.
     */
    private static final int[] BACK_INDICES = new int[] {7, 9};
    
    /** The common texture atlas for all particle effects */
    private TextureAtlas atlas;
    /** The effect slots array */
    private EffectSlot[] slots;
    
    public ParticleManager(TextureAtlas atlas) {
        this.atlas = atlas;
        // One slot per file name. The slot index is the particleIndex that spawn and drawSlot
        // expect.
        slots = new EffectSlot[PARTICLE_FILES.length];
        loadAll();
    }
    
    /** Get the fullpath to a named particle effect file */
    private String getFilePath(int index) {
        return "data/particles/" + PARTICLE_FILES[index];
    }
    
    /** Spawn a particle to the slot: particleIndex with the scale of particleScale */
    public void spawn(float x, float y, int particleIndex, float particleScale) {
        // particleIndex must be between 0 and PARTICLE_FILES.length - 1. After dispose, slots is
        // null and this line throws.
        if (slots[particleIndex] == null)
            loadSlot(particleIndex);
        EffectSlot slot = slots[particleIndex];
        if (slot != null) {
            slot.spawn(x, y, particleScale);
        }        
    }
    
    /** Load an effect to the slots array, create the EffectSlot if required */
    public void loadSlot(int index) {
        if (slots[index] == null) {
            slots[index] = new EffectSlot();
            String fullpath = getFilePath(index);
            int initial, max;
            // Pool sizes per effect type. Indices 0, 1 and 10 keep up to 50 free effects, index 9
            // keeps up to 2, and every other type keeps 10.
            switch(index) {
                case 0 : 
                    max = 50;
                    initial = 25;
                    break;
                case 1: 
                    max = 50;
                    initial = 25;
                    break;
                case 9:
                    max = 2;
                    initial = 1;
                    break;
                case 10:
                    max = 50;
                    initial = 25;
                    break;
                default:
                    max = 10;
                    initial = 5;
                    break;
            }
            slots[index].load(atlas, fullpath, initial, max);
        }
    }
    
    /** Load all the particle effects, if not yet loaded */
    public void loadAll() {
        for (int i = 0; i < slots.length; i++) {
            loadSlot(i);
        }
    }
    
    /** Dispose all slots */
    @Override
    public void dispose() {
        // Each slot is nulled after disposal. Afterwards drawSlot returns 0, while spawn and
        // drawGroup throw because slots is null.
        for (int i = slots.length - 1; i >= 0; i--) {
            EffectSlot slot = slots[i];
            if (slot != null) {
                slot.dispose();
                slots[i] = null;
            }
        }
        slots = null;
    }
    
    /** Draw an effect slot 
     * @return the number of active particle effects drawn in this slot
     */
    public int drawSlot(SpriteBatch batch, float deltaTime, int particleIndex) {
        // An out-of-range index or a disposed manager yields 0 instead of an exception.
        if (slots != null && particleIndex < slots.length && particleIndex >= 0) {
            EffectSlot slot = slots[particleIndex];
            if (slot != null) {
                slot.draw(batch, deltaTime);
                return slots[particleIndex].activeCount();
            }
        }
        return 0;
    }
    
    /** Draw all in front or behind of the tiles */
    public void drawGroup(SpriteBatch batch, float deltaTime, boolean inFront) {
        int[] indices = inFront ? FRONT_INDICES : BACK_INDICES;
        // Walks the index list backwards. The first entries are drawn last, so in the batch they
        // end up on top of later entries.
        for (int i = indices.length - 1; i >= 0; i--) {
            int index = indices[i];
            final EffectSlot slot = slots[index];
            if (slot != null)
                slot.draw(batch, deltaTime);
        }
    }


}
