package net.minecraft;

/** Stand-in for Minecraft's DamageSource (class_1282), written for this project: who dealt the damage, if anyone. */
public final class class_1282 {
    private final class_1297 attacker;

    public class_1282(class_1297 attacker) {
        this.attacker = attacker;
    }

    public class_1297 method_5529() {
        return attacker;
    }
}
