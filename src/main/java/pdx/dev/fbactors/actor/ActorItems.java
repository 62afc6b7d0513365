package pdx.dev.fbactors.actor;

import net.minecraft.class_1799;

import pdx.dev.fbactors.compat.Compat;
import pdx.dev.fbactors.take.ActorEquip;

/** Converts between item stacks and recorded actor equipment. */
public final class ActorItems {
    private ActorItems() {}

    /** The id of a stack's item. */
    public static String idOf(class_1799 stack) {
        return Compat.itemId(stack);
    }

    /** Rebuilds a stack from a recorded {@link ActorEquip}, or an empty stack if there is none. */
    public static class_1799 toStack(ActorEquip equip) {
        // Callers always get a stack: a null or empty equip yields class_1799.field_8037, never
        // null.
        if (equip == null || equip.isEmpty()) return class_1799.field_8037;
        return Compat.itemStack(equip.itemId(), equip.count());
    }
}
