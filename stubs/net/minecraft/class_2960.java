package net.minecraft;

/** Stand-in for Minecraft's Identifier (class_2960), written for this project. */
public record class_2960(String namespace, String path) {
    @Override
    public String toString() {
        return namespace + ":" + path;
    }
}
