package net.minecraft;

/** Stand-in for Minecraft's Block (class_2248), written for this project: a name, and whether it is solid. */
public final class class_2248 {
    private final String name;
    private final boolean solid;
    private final class_2680 defaultState;

    class_2248(String name, boolean solid) {
        this.name = name;
        this.solid = solid;
        this.defaultState = new class_2680(this);
    }

    public class_2680 method_9564() {
        return defaultState;
    }

    boolean solid() {
        return solid;
    }

    @Override
    public String toString() {
        return name;
    }
}
