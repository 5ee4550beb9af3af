package net.minecraft;

/** Stand-in for Minecraft's WorldSavePath (class_5218), written for this project: ROOT, the world's own folder. */
public record class_5218(String relativePath) {
    public static final class_5218 field_24188 = new class_5218(".");
}
