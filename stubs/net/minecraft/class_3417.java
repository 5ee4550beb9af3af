package net.minecraft;

/** Stand-in for Minecraft's SoundEvents (class_3417), written for this project: the sounds that the mod plays. */
public final class class_3417 {
    /**
     * Each sound is a bare object with no identifier, unlike the game's sounds.
     */
    public static final class_3414 field_14931 = new class_3414();
    public static final class_3414 field_14879 = new class_3414();
    public static final class_3414 field_14696 = new class_3414();
    public static final class_3414 field_14865 = new class_3414();
    public static final class_3414 field_26980 = new class_3414();
    public static final class_3414 field_14572 = new class_3414();
    public static final class_3414 field_15195 = new class_3414();
    public static final class_3414 field_14792 = new class_3414();
    public static final class_6880<class_3414> field_15204 = new class_6880<>(new class_3414());
    public static final class_6880<class_3414> field_23117 = new class_6880<>(new class_3414());

    private class_3417() {
    }
}
