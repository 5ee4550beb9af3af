package net.minecraft;

/** Stand-in for Minecraft's Vec3d (class_243), written for this project. */
public final class class_243 {
    public static final class_243 field_1353 = new class_243(0.0, 0.0, 0.0);
    public final double field_1352;
    public final double field_1351;
    public final double field_1350;

    public class_243(double x, double y, double z) {
        this.field_1352 = x;
        this.field_1351 = y;
        this.field_1350 = z;
    }

    public class_243 method_1019(class_243 other) {
        return new class_243(field_1352 + other.field_1352, field_1351 + other.field_1351, field_1350 + other.field_1350);
    }

    public class_243 method_1020(class_243 other) {
        return new class_243(field_1352 - other.field_1352, field_1351 - other.field_1351, field_1350 - other.field_1350);
    }

    public class_243 method_1021(double factor) {
        return new class_243(field_1352 * factor, field_1351 * factor, field_1350 * factor);
    }

    /** A vector too short to have a direction normalizes to zero. */
    public class_243 method_1029() {
        double length = Math.sqrt(field_1352 * field_1352 + field_1351 * field_1351 + field_1350 * field_1350);
        return length < 1.0E-5 ? field_1353 : method_1021(1.0 / length);
    }

    /** The bottom centre of a block. */
    public static class_243 method_24955(class_2382 block) {
        return new class_243(block.method_10263() + 0.5, block.method_10264(), block.method_10260() + 0.5);
    }

    /**
     * Rounds to two decimals with no brackets, whereas Minecraft's Vec3d prints the full values as
     * "(x, y, z)".
     */
    @Override
    public String toString() {
        return String.format(java.util.Locale.ROOT, "%.2f %.2f %.2f", field_1352, field_1351, field_1350);
    }
}
