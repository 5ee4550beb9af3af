package net.minecraft;

/** Stand-in for Minecraft's RegistryKey (class_5321), written for this project: a world's key and its identifier. */
public record class_5321(class_2960 method_29177) {
}
