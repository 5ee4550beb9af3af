package net.minecraft;

/** Stand-in for Minecraft's HitResult (class_239), written for this project. */
public class class_239 {
    private final class_240 type;

    protected class_239(class_240 type) {
        this.type = type;
    }

    public class_240 method_17783() {
        return type;
    }

    /** BLOCK and MISS. */
    public enum class_240 {
        field_1332, field_1333
    }
}
