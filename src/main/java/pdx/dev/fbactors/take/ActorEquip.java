package pdx.dev.fbactors.take;

/**
 * One change of an actor's equipment: from {@link #tick} onward, the item in
 * {@link #slot} is {@code itemId} (registry id) × {@code count}. A null or empty id
 * clears the slot. See {@link pdx.dev.fbactors.record.TakeRecorder}.
 */
public record ActorEquip(int tick, byte slot, String itemId, int count) {

    /**
     * A null or empty id marks a cleared slot, and equipmentAt maps it to null.
     */
    public boolean isEmpty() {
        return itemId == null || itemId.isEmpty();
    }
}
