// Stand-in for Minecraft (PlayerAbilities): flying and whether flying is allowed.
package net.minecraft;

public class class_1656 {
    public boolean field_7479;
    public boolean field_7478;
}
