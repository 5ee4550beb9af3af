package net.minecraft;

/** Stand-in for Minecraft's PlayerAbilities (class_1656), written for this project: allowFlying and flying. */
public final class class_1656 {
    public boolean field_7478;
    public boolean field_7479;
}
