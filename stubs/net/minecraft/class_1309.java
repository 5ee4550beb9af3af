package net.minecraft;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

/** Stand-in for Minecraft's LivingEntity (class_1309), written for this project: health and status effects. */
public class class_1309 extends class_1297 {
    private final Map<class_6880<class_1291>, class_1293> effects = new LinkedHashMap<>();
    private float health = 20.0f;

    protected class_1309(class_3218 world, UUID uuid, class_243 position) {
        super(world, uuid, position);
    }

    public float method_6032() {
        return health;
    }

    public void method_6033(float health) {
        this.health = Math.max(0.0f, Math.min(method_6063(), health));
    }

    public float method_6063() {
        return 20.0f;
    }

    /** A new effect replaces the one of the same kind. */
    public boolean method_6092(class_1293 effect) {
        effects.put(effect.effect(), effect);
        return true;
    }

    public boolean method_6082(double x, double y, double z, boolean particles) {
        setPosition(new class_243(x, y, z));
        return true;
    }

    public boolean method_5805() {
        return health > 0.0f;
    }

    /** Host side: the effects for the data line, and their clearing on respawn. */
    public Collection<class_1293> effects() {
        return effects.values();
    }

    void tickEffects() {
        effects.values().removeIf(class_1293::tick);
    }
}
