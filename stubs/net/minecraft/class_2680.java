package net.minecraft;

/** Stand-in for Minecraft's BlockState (class_2680), written for this project: every block has one state. */
public final class class_2680 {
    private final class_2248 block;

    class_2680(class_2248 block) {
        this.block = block;
    }

    public boolean method_26215() {
        return block == class_2246.AIR;
    }

    /** A solid block fills its whole space; air and water have no collision. */
    public class_265 method_26220(class_1937 world, class_2338 position) {
        return block.solid() ? class_265.FULL : class_265.EMPTY;
    }

    class_2248 block() {
        return block;
    }
}
