package net.minecraft;

/** Stand-in for Minecraft's FluidTags (class_3486), written for this project. */
public final class class_3486 {
    public static final class_6862 field_15517 = new class_6862("minecraft:water");

    private class_3486() {
    }
}
