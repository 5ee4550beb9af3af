package net.minecraft;

/** Stand-in for Minecraft's TagKey (class_6862), written for this project. */
public record class_6862(String id) {
}
