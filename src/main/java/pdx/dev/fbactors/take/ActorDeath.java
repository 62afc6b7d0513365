package pdx.dev.fbactors.take;

/**
 * A death that ends a take, labelled with <em>how</em> the player died.
 */
public record ActorDeath(int tick, Kind kind) {

    /**
     * Saved to take files by ordinal in one byte, so append new kinds at the end; reordering
     * changes the kind of saved deaths.
     */
    public enum Kind {
        LIGHTNING("Struck by lightning"),
        ANVIL("Anvil"),
        TNT("Blown up"),
        LAVA("Doused in lava"),
        WITHER("Withered"),
        ARROW("Shot"),
        DROWN("Drowned"),
        POISON("Poisoned"),
        VOID("Swallowed by the void"),
        METEOR("Meteor");

        private final String label;

        Kind(String label) {
            this.label = label;
        }

        public String label() {
            return label;
        }
    }
}
