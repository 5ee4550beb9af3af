package net.minecraft;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for Minecraft's BlockPos (class_2338), written for this project. */
public class class_2338 extends class_2382 {
    public class_2338(int x, int y, int z) {
        super(x, y, z);
    }

    public class_2338 method_10084() {
        return method_10069(0, 1, 0);
    }

    public class_2338 method_10074() {
        return method_10069(0, -1, 0);
    }

    public class_2338 method_10069(int dx, int dy, int dz) {
        return new class_2338(method_10263() + dx, method_10264() + dy, method_10260() + dz);
    }

    /** Every block of the box between the two corners. */
    public static Iterable<class_2338> method_10097(class_2338 first, class_2338 second) {
        List<class_2338> result = new ArrayList<>();
        for (int x = Math.min(first.method_10263(), second.method_10263()); x <= Math.max(first.method_10263(), second.method_10263()); x++) {
            for (int y = Math.min(first.method_10264(), second.method_10264()); y <= Math.max(first.method_10264(), second.method_10264()); y++) {
                for (int z = Math.min(first.method_10260(), second.method_10260()); z <= Math.max(first.method_10260(), second.method_10260()); z++) {
                    result.add(new class_2338(x, y, z));
                }
            }
        }
        return result;
    }

    /** The block that holds a position. The mod only hands in class_243 positions. */
    public static class_2338 method_49638(class_243 position) {
        return new class_2338((int) Math.floor(position.field_1352), (int) Math.floor(position.field_1351),
                (int) Math.floor(position.field_1350));
    }

    /** Squared distance from the centre of this block. */
    public double method_19770(class_243 position) {
        double dx = method_10263() + 0.5 - position.field_1352;
        double dy = method_10264() + 0.5 - position.field_1351;
        double dz = method_10260() + 0.5 - position.field_1350;
        return dx * dx + dy * dy + dz * dz;
    }
}
