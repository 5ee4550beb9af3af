package net.minecraft;

/** Stand-in for Minecraft's BlockHitResult (class_3965), written for this project. */
public final class class_3965 extends class_239 {
    private final class_2338 position;

    public class_3965(class_240 type, class_2338 position) {
        super(type);
        this.position = position;
    }

    public class_2338 method_17777() {
        return position;
    }
}
