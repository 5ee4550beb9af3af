package net.minecraft;

/** Stand-in for Minecraft's Permission (class_12087), written for this project: a required permission level. */
public interface class_12087 {
    record class_12089(class_12094 level) implements class_12087 {
    }
}
