// Stand-in for Minecraft (ParticleEffect): a particle kind by name.
package net.minecraft;

public record class_2394(String name) {
    @Override
    public String toString() { return name; }
}
