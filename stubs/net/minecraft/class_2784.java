package net.minecraft;

/** Stand-in for Minecraft's WorldBorder (class_2784), written for this project: the default border. */
public final class class_2784 {
    private static final int HALF_SIZE = 29_999_984;

    public boolean method_11952(class_2338 position) {
        return Math.abs(position.method_10263()) < HALF_SIZE && Math.abs(position.method_10260()) < HALF_SIZE;
    }
}
