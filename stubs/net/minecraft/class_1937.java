package net.minecraft;

/** Stand-in for Minecraft's World (class_1937), written for this project: its key. The console host runs the server side only. */
public abstract class class_1937 {
    private final class_5321 key;

    protected class_1937(class_5321 key) {
        this.key = key;
    }

    public class_5321 method_27983() {
        return key;
    }

    public boolean method_8608() {
        return false;
    }
}
