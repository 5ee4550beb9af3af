package net.minecraft;

/** Stand-in for Minecraft's Blocks (class_2246), written for this project: frosted ice, which the mod names, and the blocks the console host places. */
public final class class_2246 {
    public static final class_2248 field_10110 = new class_2248("frosted_ice", true);
    public static final class_2248 AIR = new class_2248("air", false);
    public static final class_2248 STONE = new class_2248("stone", true);
    public static final class_2248 WATER = new class_2248("water", false);

    private class_2246() {
    }
}
