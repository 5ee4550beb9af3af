package net.minecraft;

/** Stand-in for Minecraft's SoundEvent (class_3414), written for this project: only passed on, and dropped. */
public final class class_3414 {
}
