package net.minecraft;

/** Stand-in for Minecraft's FluidState (class_3610), written for this project: still water, or no fluid. */
public final class class_3610 {
    static final class_3610 WATER = new class_3610(true);
    static final class_3610 EMPTY = new class_3610(false);
    private final boolean water;

    private class_3610(boolean water) {
        this.water = water;
    }

    public boolean method_15767(class_6862 tag) {
        return water && tag == class_3486.field_15517;
    }

    public boolean method_15771() {
        return water;
    }
}
