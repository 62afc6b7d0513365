// Stand-in for Minecraft (LightningEntity): a bolt that strikes, then goes after a few ticks.
package net.minecraft;

public class class_1538 extends class_1297 {
    private boolean cosmetic;
    private int age;

    public class_1538(class_1299<? extends class_1538> type, class_1937 world) {
        super(type, world);
    }

    public void method_29498(boolean cosmetic) {
        this.cosmetic = cosmetic;
    }

    @Override
    public void method_5773() {
        if (++age > 8) method_31472();
    }

    @Override
    public String describe() {
        return super.describe() + (cosmetic ? " cosmetic" : "");
    }
}
