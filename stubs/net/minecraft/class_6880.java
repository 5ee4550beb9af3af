package net.minecraft;

/** Stand-in for Minecraft's RegistryEntry (class_6880), written for this project: holds its value. */
public record class_6880<T>(T comp_349) {
}
