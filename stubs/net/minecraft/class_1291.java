package net.minecraft;

/** Stand-in for Minecraft's StatusEffect (class_1291), written for this project: known by its name. */
public final class class_1291 {
    private final String name;

    class_1291(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
