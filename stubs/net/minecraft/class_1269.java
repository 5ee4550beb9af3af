package net.minecraft;

/** Stand-in for Minecraft's ActionResult (class_1269), written for this project: PASS and SUCCESS. */
public enum class_1269 {
    field_5811, field_5812
}
