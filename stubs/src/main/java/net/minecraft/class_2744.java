// Stand-in for Minecraft (EntityEquipmentUpdateS2CPacket).
package net.minecraft;

import com.mojang.datafixers.util.Pair;

import java.util.List;

public record class_2744(int id, List<Pair<class_1304, class_1799>> equipment) implements class_2596<Object> {
    @Override
    public String toString() {
        StringBuilder text = new StringBuilder("[equipment] entity " + id + ":");
        for (Pair<class_1304, class_1799> slot : equipment) {
            if (!slot.getSecond().method_7960()) text.append(' ').append(slot.getFirst().name().toLowerCase()).append('=').append(slot.getSecond());
        }
        return text.toString();
    }
}
