// Stand-in for Minecraft (World): blocks (solid ground up to y 63 until changed), entities by id and
// what the world is asked to show (sounds, entity events, new entities), printed as it happens.
package net.minecraft;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public abstract class class_1937 implements class_1922 {
    public static final int GROUND_TOP = 62;

    private final Map<class_2338, class_2680> changed = new HashMap<>();
    private final Map<Integer, class_1297> entities = new LinkedHashMap<>();
    private final boolean client;

    protected class_1937(boolean client) {
        this.client = client;
    }

    public boolean method_8608() { return client; }

    @Override
    public class_2680 method_8320(class_2338 pos) {
        class_2680 state = changed.get(new class_2338(pos.method_10263(), pos.method_10264(), pos.method_10260()));
        if (state != null) return state;
        return (pos.method_10264() <= GROUND_TOP ? class_2246.field_10340 : class_2246.field_10124).method_9564();
    }

    /**
     * Always stores the state and gives true, with no update flags or neighbour updates as in
     * Minecraft.
     */
    public boolean method_8501(class_2338 pos, class_2680 state) {
        changed.put(new class_2338(pos.method_10263(), pos.method_10264(), pos.method_10260()), state);
        return true;
    }

    public boolean method_8649(class_1297 entity) {
        entity.setWorld(this);
        entities.put(entity.method_5628(), entity);
        if (!client) System.out.println("[world] spawned " + entity.describe());
        return true;
    }

    public class_1297 method_8469(int id) {
        return entities.get(id);
    }

    public List<class_1297> entityList() {
        return new ArrayList<>(entities.values());
    }

    void removeEntity(class_1297 entity) {
        if (entities.get(entity.method_5628()) == entity) entities.remove(entity.method_5628());
    }

    public void method_8421(class_1297 entity, byte status) {
        System.out.println("[world] entity event " + status + " on " + entity.method_5477());
    }

    public void method_43128(class_1657 except, double x, double y, double z, class_3414 sound, class_3419 category,
                             float volume, float pitch) {
        System.out.printf("[sound] %s (%s) at %.1f %.1f %.1f volume %.1f pitch %.1f%n", sound, category, x, y, z, volume, pitch);
    }

    /**
     * The source entity is dropped and everyone hears the sound, while Minecraft leaves out the
     * source when it is a player.
     */
    public void method_60511(class_1297 source, double x, double y, double z, class_3414 sound, class_3419 category,
                             float volume, float pitch) {
        method_43128(null, x, y, z, sound, category, volume, pitch);
    }

    /** Ticks every entity once; removed ones are gone. */
    public void tickEntities() {
        for (class_1297 entity : entityList()) {
            if (!entity.method_31481()) entity.method_5773();
        }
    }
}
