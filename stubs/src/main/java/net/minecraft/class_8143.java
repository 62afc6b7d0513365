// Stand-in for Minecraft (EntityDamageS2CPacket): the red hurt flash of an entity.
package net.minecraft;

public record class_8143(int id, String name, class_1282 source) implements class_2596<Object> {
    public class_8143(class_1297 entity, class_1282 source) {
        this(entity.method_5628(), entity.method_5477().getString(), source);
    }

    @Override
    public String toString() {
        return "[damage] " + name + " (entity " + id + ") hurt by " + source.name();
    }
}
