// Stand-in for Minecraft (FallingBlockEntity): a block that falls with gravity and breaks on landing.
package net.minecraft;

public class class_1540 extends class_1297 {
    private final class_2680 state;

    private class_1540(class_1937 world, class_2680 state) {
        super(class_1299.FALLING_BLOCK, world);
        this.state = state;
    }

    public static class_1540 method_40005(class_1937 world, class_2338 pos, class_2680 state) {
        class_1540 entity = new class_1540(world, state);
        entity.method_5814(pos.method_10263() + 0.5, pos.method_10264(), pos.method_10260() + 0.5);
        world.method_8501(pos, class_2246.field_10124.method_9564());
        world.method_8649(entity);
        return entity;
    }

    @Override
    public class_2561 method_5477() {
        return class_2561.method_43470("falling " + state.method_26204().toString().replace("minecraft:", ""));
    }

    @Override
    public void method_5773() {
        class_243 v = method_18798();
        method_18800(v.field_1352, (v.field_1351 - 0.04) * 0.98, v.field_1350);
        v = method_18798();
        moveWithCollisions(v.field_1352, v.field_1351, v.field_1350);
        // Landing removes the entity without putting its block down, while Minecraft places the
        // block where it lands.
        if (method_24828()) {
            System.out.printf("[world] %s lands at %.1f %.1f %.1f%n", method_5477(), method_23317(), method_23318(), method_23321());
            method_31472();
        }
    }
}
