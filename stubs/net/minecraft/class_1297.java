package net.minecraft;

import java.util.UUID;

/** Stand-in for Minecraft's Entity (class_1297), written for this project: where it is, looks and moves. No physics. */
public class class_1297 {
    private static final double EYE_HEIGHT = 1.62;
    private final class_3218 world;
    private final UUID uuid;
    private class_243 position;
    private class_243 velocity = class_243.field_1353;
    private float yaw;
    private float pitch;
    private int air = 300;
    public double field_6017;

    protected class_1297(class_3218 world, UUID uuid, class_243 position) {
        this.world = world;
        this.uuid = uuid;
        this.position = position;
    }

    public UUID method_5667() {
        return uuid;
    }

    public class_3218 method_51469() {
        return world;
    }

    public double method_23317() {
        return position.field_1352;
    }

    public double method_23318() {
        return position.field_1351;
    }

    public double method_23321() {
        return position.field_1350;
    }

    public class_243 method_73189() {
        return position;
    }

    public class_2338 method_24515() {
        return class_2338.method_49638(position);
    }

    public class_243 method_18798() {
        return velocity;
    }

    public void method_18799(class_243 velocity) {
        this.velocity = velocity;
    }

    public void method_5762(double x, double y, double z) {
        velocity = velocity.method_1019(new class_243(x, y, z));
    }

    public class_238 method_5829() {
        return new class_238(position.method_1020(new class_243(0.3, 0.0, 0.3)), position.method_1019(new class_243(0.3, 1.8, 0.3)));
    }

    /** Yaw 0 looks toward +Z and yaw 90 toward -X; pitch 90 looks straight down. */
    public class_243 method_5828(float tickDelta) {
        double pitchRadians = Math.toRadians(pitch);
        double yawRadians = Math.toRadians(-yaw);
        return new class_243(Math.sin(yawRadians) * Math.cos(pitchRadians), -Math.sin(pitchRadians),
                Math.cos(yawRadians) * Math.cos(pitchRadians));
    }

    /** Steps from the eyes along the look until a block with a collision shape, or water when fluids count. */
    public class_239 method_5745(double maxDistance, float tickDelta, boolean includeFluids) {
        class_243 eyes = eyes();
        class_243 look = method_5828(tickDelta);
        for (double distance = 0.0; distance <= maxDistance; distance += 0.01) {
            class_2338 block = class_2338.method_49638(eyes.method_1019(look.method_1021(distance)));
            if (!world.method_8320(block).method_26220(world, block).method_1110()
                    || includeFluids && world.method_8316(block).method_15767(class_3486.field_15517)) {
                return new class_3965(class_239.class_240.field_1332, block);
            }
        }
        return new class_3965(class_239.class_240.field_1333, class_2338.method_49638(eyes.method_1019(look.method_1021(maxDistance))));
    }

    /** The console has no line that crouches. */
    public boolean method_5715() {
        return false;
    }

    public boolean method_5869() {
        return world.block(class_2338.method_49638(eyes())) == class_2246.WATER;
    }

    /** There is no weather, so only water counts. */
    public boolean method_5721() {
        return method_5869() || world.block(method_24515()) == class_2246.WATER;
    }

    public int method_5669() {
        return air;
    }

    public void method_5855(int air) {
        this.air = air;
    }

    public boolean method_7325() {
        return false;
    }

    /** Host side: where a console line puts the entity and where it looks. */
    public void setPosition(class_243 position) {
        this.position = position;
    }

    public void setRotation(float yaw, float pitch) {
        this.yaw = yaw;
        this.pitch = pitch;
    }

    private class_243 eyes() {
        return position.method_1019(new class_243(0.0, EYE_HEIGHT, 0.0));
    }
}
