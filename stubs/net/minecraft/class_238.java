package net.minecraft;

/** Stand-in for Minecraft's Box (class_238), written for this project. */
public final class class_238 {
    private final class_243 minimum;
    private final class_243 maximum;

    /**
     * Corners stay as given; Minecraft's Box sorts each axis into minimum and maximum.
     */
    public class_238(class_243 minimum, class_243 maximum) {
        this.minimum = minimum;
        this.maximum = maximum;
    }

    public class_238 method_1014(double amount) {
        class_243 grow = new class_243(amount, amount, amount);
        return new class_238(minimum.method_1020(grow), maximum.method_1019(grow));
    }

    boolean intersects(class_238 other) {
        return minimum.field_1352 < other.maximum.field_1352 && maximum.field_1352 > other.minimum.field_1352
                && minimum.field_1351 < other.maximum.field_1351 && maximum.field_1351 > other.minimum.field_1351
                && minimum.field_1350 < other.maximum.field_1350 && maximum.field_1350 > other.minimum.field_1350;
    }
}
