package net.minecraft;

/** Stand-in for Minecraft's permission set (class_12096), written for this project. */
public interface class_12096 {
    boolean hasPermission(class_12087 permission);
}
