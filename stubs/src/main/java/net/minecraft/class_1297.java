// Stand-in for Minecraft (Entity): id, UUID, position, rotation, velocity, flags, pose and moving
// with collisions against solid blocks.
package net.minecraft;

import java.util.UUID;

public class class_1297 {
    private static int nextId = 1;
    private static final double HALF_WIDTH = 0.3;
    private static final double HEIGHT = 1.8;

    private final class_1299<?> type;
    private class_1937 world;
    private int id = nextId++;
    private UUID uuid = UUID.randomUUID();
    private double x, y, z;
    private float yaw, pitch, headYaw, bodyYaw;
    private class_243 velocity = class_243.field_1353;
    private boolean onGround;
    private int flags;
    private class_4050 pose = class_4050.field_18076;
    private boolean removed;

    public class_1297(class_1299<?> type, class_1937 world) {
        this.type = type;
        this.world = world;
    }

    /**
     * The name is the path of the type id as literal text, so "minecraft:lightning_bolt" gives
     * "lightning_bolt", not the type's translated name as in Minecraft.
     */
    public class_2561 method_5477() {
        String id = type.id();
        return class_2561.method_43470(id.substring(id.indexOf(':') + 1));
    }

    public int method_5628() { return id; }
    public UUID method_5667() { return uuid; }
    public void method_5826(UUID uuid) { this.uuid = uuid; }
    public class_1937 method_37908() { return world; }
    public void setWorld(class_1937 world) { this.world = world; }

    public double method_23317() { return x; }
    public double method_23318() { return y; }
    public double method_23321() { return z; }
    public class_243 method_19538() { return new class_243(x, y, z); }

    /**
     * Only the three coordinates are stored here, while Minecraft's setPosition also moves the
     * bounding box and block position.
     */
    public void method_5814(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public void method_5808(double x, double y, double z, float yaw, float pitch) {
        method_5814(x, y, z);
        this.yaw = yaw;
        this.pitch = pitch;
    }

    public float method_36454() { return yaw; }
    public float method_36455() { return pitch; }
    public void method_36456(float yaw) { this.yaw = yaw; }
    public void method_36457(float pitch) { this.pitch = pitch; }
    public float method_5791() { return headYaw; }
    public void method_5847(float headYaw) { this.headYaw = headYaw; }
    public float bodyYaw() { return bodyYaw; }
    public void method_5636(float bodyYaw) { this.bodyYaw = bodyYaw; }

    public class_243 method_18798() { return velocity; }
    public void method_18799(class_243 velocity) { this.velocity = velocity; }
    public void method_18800(double x, double y, double z) { this.velocity = new class_243(x, y, z); }

    public boolean method_24828() { return onGround; }
    public void method_24830(boolean onGround) { this.onGround = onGround; }

    public boolean method_5795(int flag) { return (flags & 1 << flag) != 0; }
    public void method_5729(int flag, boolean on) { flags = on ? flags | 1 << flag : flags & ~(1 << flag); }
    public boolean method_5715() { return method_5795(1); }
    public void method_5660(boolean sneaking) { method_5729(1, sneaking); }
    public boolean method_5624() { return method_5795(3); }
    public void method_5728(boolean sprinting) { method_5729(3, sprinting); }

    public class_4050 method_18376() { return pose; }
    public void method_18380(class_4050 pose) { this.pose = pose; }

    /**
     * Every entity here uses a 1.8-high box, so this is a fixed 1.53, while Minecraft takes eye
     * height from the entity type's dimensions.
     */
    public float method_5751() { return 0.85f * (float) HEIGHT; }

    public boolean method_31481() { return removed; }

    public void method_31472() {
        removed = true;
        if (world != null) world.removeEntity(this);
    }

    /** Takes id, UUID, position and rotation from a spawn packet. */
    public void method_31471(class_2604 packet) {
        this.id = packet.id();
        this.uuid = packet.uuid();
        method_5808(packet.x(), packet.y(), packet.z(), packet.yaw(), packet.pitch());
        this.headYaw = (float) packet.headYaw();
        this.bodyYaw = packet.yaw();
    }

    /**
     * Does nothing here, while Minecraft's entity tick runs the base tick.
     */
    public void method_5773() {
    }

    /** Moves by (dx, dy, dz), stopping each axis at a solid block; landing sets on-ground. */
    protected void moveWithCollisions(double dx, double dy, double dz) {
        double vx = velocity.field_1352, vy = velocity.field_1351, vz = velocity.field_1350;
        // A blocked axis is not moved at all rather than clipped to the block face as in
        // Minecraft's move, except that falling onto a block puts the feet on its top.
        if (blocked(x, y + dy, z)) {
            if (dy < 0) {
                y = Math.floor(y + dy) + 1;
                onGround = true;
            }
            vy = 0;
        } else {
            y += dy;
            onGround = dy == 0 && blocked(x, y - 0.01, z);
        }
        if (blocked(x + dx, y, z)) vx = 0; else x += dx;
        if (blocked(x, y, z + dz)) vz = 0; else z += dz;
        velocity = new class_243(vx, vy, vz);
    }

    private boolean blocked(double px, double py, double pz) {
        for (int bx = class_3532.method_15357(px - HALF_WIDTH); bx <= class_3532.method_15357(px + HALF_WIDTH - 1e-7); bx++) {
            for (int by = class_3532.method_15357(py); by <= class_3532.method_15357(py + HEIGHT - 1e-7); by++) {
                for (int bz = class_3532.method_15357(pz - HALF_WIDTH); bz <= class_3532.method_15357(pz + HALF_WIDTH - 1e-7); bz++) {
                    class_2338 pos = new class_2338(bx, by, bz);
                    if (!world.method_8320(pos).method_26220(world, pos).method_1110()) return true;
                }
            }
        }
        return false;
    }

    /** One line for the console: name, uuid, position, rotation and pose. */
    public String describe() {
        return String.format("%s %s at %.2f %.2f %.2f yaw %.1f pitch %.1f head %.1f pose %s%s%s%s", method_5477(), uuid,
                x, y, z, yaw, pitch, headYaw, pose, method_5715() ? " sneaking" : "", method_5624() ? " sprinting" : "",
                onGround ? " on-ground" : "");
    }
}
