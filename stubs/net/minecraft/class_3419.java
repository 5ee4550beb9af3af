package net.minecraft;

/** Stand-in for Minecraft's SoundCategory (class_3419), written for this project: the players' category. */
public enum class_3419 {
    field_15248
}
