package net.minecraft;

/** Stand-in for Minecraft's VoxelShape (class_265), written for this project: a full block or nothing. */
public final class class_265 {
    static final class_265 FULL = new class_265(false);
    static final class_265 EMPTY = new class_265(true);
    private final boolean empty;

    private class_265(boolean empty) {
        this.empty = empty;
    }

    public boolean method_1110() {
        return empty;
    }
}
