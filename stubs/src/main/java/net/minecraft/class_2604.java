// Stand-in for Minecraft (EntitySpawnS2CPacket): id, UUID, position and rotation of a new entity.
package net.minecraft;

import java.util.UUID;

public record class_2604(int id, UUID uuid, double x, double y, double z, float pitch, float yaw,
                         class_1299<?> type, int data, class_243 velocity, double headYaw) implements class_2596<Object> {
}
