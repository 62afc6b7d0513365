// Stand-in for Fabric API (KeyBindingHelper): the key mappings mods register.
package net.fabricmc.fabric.api.client.keybinding.v1;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_1074;
import net.minecraft.class_304;

public final class KeyBindingHelper {
    public static final List<class_304> BINDINGS = new ArrayList<>();

    private KeyBindingHelper() {}

    public static class_304 registerKeyBinding(class_304 binding) {
        // Duplicate names are accepted here; Fabric API throws on them.
        BINDINGS.add(binding);
        System.out.println("[keys] " + class_1074.method_4662(binding.method_1431()) + " on "
                + (char) binding.code() + " in " + class_1074.method_4662(binding.method_1423()));
        return binding;
    }
}
