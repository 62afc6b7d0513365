// Stand-in for Minecraft (DefaultSkinHelper): the default skins, one picked by UUID.
package net.minecraft;

import java.util.UUID;

public final class class_1068 {
    private static final class_8685[] SKINS = {
            new class_8685(class_2960.method_60654("minecraft:textures/entity/player/wide/steve.png")),
            new class_8685(class_2960.method_60654("minecraft:textures/entity/player/slim/alex.png"))
    };

    private class_1068() {}

    /** Registers the default skin textures with the client's texture manager. */
    public static void registerTextures(class_1060 textures) {
        for (class_8685 skin : SKINS) textures.method_4616(skin.comp_1626(), new class_1044(64, 64));
    }

    public static class_8685 method_4648(UUID uuid) {
        return SKINS[Math.floorMod(uuid.hashCode(), SKINS.length)];
    }
}
