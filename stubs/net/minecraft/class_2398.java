package net.minecraft;

/** Stand-in for Minecraft's ParticleTypes (class_2398), written for this project: the particles that the mod spawns. */
public final class class_2398 {
    public static final class_2400 field_11207 = new class_2400();
    public static final class_2400 field_11215 = new class_2400();

    private class_2398() {
    }
}
