// Stand-in for Minecraft (KeyBinding): a key mapping that counts presses.
package net.minecraft;

public class class_304 {
    private final String translationKey;
    private final class_3675.class_307 type;
    private final int code;
    private final String category;
    private int timesPressed;

    /**
     * Nothing is registered here, while Minecraft's constructor adds the binding to its static key
     * table.
     */
    public class_304(String translationKey, class_3675.class_307 type, int code, String category) {
        this.translationKey = translationKey;
        this.type = type;
        this.code = code;
        this.category = category;
    }

    public String method_1431() { return translationKey; }
    public String method_1423() { return category; }
    public int code() { return code; }

    public void press() { timesPressed++; }

    public boolean method_1436() {
        if (timesPressed == 0) return false;
        timesPressed--;
        return true;
    }
}
