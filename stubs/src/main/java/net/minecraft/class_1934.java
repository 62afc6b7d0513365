// Stand-in for Minecraft (GameMode).
package net.minecraft;

public enum class_1934 {
    field_9215("survival"), field_9220("creative"), field_9216("adventure"), field_9219("spectator");

    private final String label;

    class_1934(String label) {
        this.label = label;
    }

    @Override
    public String toString() {
        // Gives the lower-case name, while Minecraft's enum keeps the default constant name.
        return label;
    }
}
