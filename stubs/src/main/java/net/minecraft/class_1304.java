// Stand-in for Minecraft (EquipmentSlot): the slots a living entity wears or holds items in.
package net.minecraft;

public enum class_1304 {
    MAINHAND, OFFHAND, FEET, LEGS, CHEST, HEAD, BODY
}
