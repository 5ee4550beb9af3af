package net.minecraft;

/** Stand-in for Minecraft's SimpleParticleType (class_2400), written for this project: only passed on, and dropped. */
public final class class_2400 {
}
