// Stand-in for Minecraft (SoundCategory).
package net.minecraft;

public enum class_3419 {
    /**
     * Minecraft has more categories.
     */
    field_15250("master"), field_15248("players");

    private final String label;

    class_3419(String label) { this.label = label; }

    @Override
    public String toString() { return label; }
}
