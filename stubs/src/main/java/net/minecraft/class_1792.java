// Stand-in for Minecraft (Item): an item with the attack damage it adds in the main hand.
package net.minecraft;

public class class_1792 {
    public final double attackDamage;

    public class_1792(double attackDamage) {
        this.attackDamage = attackDamage;
    }

    @Override
    public String toString() {
        return String.valueOf(class_7923.field_41178.method_10221(this));
    }
}
