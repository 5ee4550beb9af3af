package net.minecraft;

/** Stand-in for Minecraft's StatusEffects (class_1294), written for this project: the effects that the mod gives. */
public final class class_1294 {
    public static final class_6880<class_1291> field_5924 = effect("regeneration");
    public static final class_6880<class_1291> field_5898 = effect("absorption");
    public static final class_6880<class_1291> field_5918 = effect("fire_resistance");
    public static final class_6880<class_1291> field_5911 = effect("weakness");
    public static final class_6880<class_1291> field_5914 = effect("health_boost");
    public static final class_6880<class_1291> field_5913 = effect("jump_boost");
    public static final class_6880<class_1291> field_5904 = effect("speed");
    public static final class_6880<class_1291> field_5925 = effect("night_vision");
    public static final class_6880<class_1291> field_5923 = effect("water_breathing");
    public static final class_6880<class_1291> field_5907 = effect("resistance");
    public static final class_6880<class_1291> field_5909 = effect("slowness");
    public static final class_6880<class_1291> field_5917 = effect("haste");
    public static final class_6880<class_1291> field_5900 = effect("dolphins_grace");
    public static final class_6880<class_1291> field_5905 = effect("invisibility");
    public static final class_6880<class_1291> field_5910 = effect("strength");

    private class_1294() {
    }

    /**
     * Each effect here is only a name, with no registry entry, category, colour or attribute
     * changes, unlike Minecraft, which registers every status effect with these.
     */
    private static class_6880<class_1291> effect(String name) {
        return new class_6880<>(new class_1291(name));
    }
}
