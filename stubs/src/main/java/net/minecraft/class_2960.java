// Stand-in for Minecraft (Identifier): a namespaced id such as minecraft:stone.
package net.minecraft;

public record class_2960(String namespace, String path) {
    /** Parses "ns:path" or "path" (minecraft namespace); null when a character is not allowed. */
    public static class_2960 method_12829(String text) {
        int colon = text.indexOf(':');
        String ns = colon < 0 ? "minecraft" : text.substring(0, colon);
        String path = colon < 0 ? text : text.substring(colon + 1);
        if (!ns.matches("[a-z0-9_.-]+") || !path.matches("[a-z0-9_./-]+")) return null;
        return new class_2960(ns, path);
    }

    public static class_2960 method_60654(String text) {
        class_2960 id = method_12829(text);
        if (id == null) throw new IllegalArgumentException("Bad id: " + text);
        return id;
    }

    @Override
    public String toString() {
        return namespace + ":" + path;
    }
}
