// Stand-in for Minecraft (EntityPositionS2CPacket): an entity's position and look, sent each tick.
package net.minecraft;

public record class_2777(int id, double x, double y, double z, float yaw, float pitch) implements class_2596<Object> {
    public class_2777(class_1297 entity) {
        this(entity.method_5628(), entity.method_23317(), entity.method_23318(), entity.method_23321(),
                entity.method_36454(), entity.method_36455());
    }
}
