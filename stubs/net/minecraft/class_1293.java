package net.minecraft;

/** Stand-in for Minecraft's StatusEffectInstance (class_1293), written for this project: an effect that runs out. */
public final class class_1293 {
    private final class_6880<class_1291> effect;
    private final int amplifier;
    private int duration;

    public class_1293(class_6880<class_1291> effect, int duration, int amplifier, boolean ambient, boolean visible, boolean showIcon) {
        this.effect = effect;
        this.duration = duration;
        this.amplifier = amplifier;
    }

    class_6880<class_1291> effect() {
        return effect;
    }

    /** Counts down one tick; true once the effect has run out. */
    boolean tick() {
        return --duration <= 0;
    }

    @Override
    public String toString() {
        return effect.comp_349() + " " + amplifier + " (" + duration + " ticks)";
    }
}
