package net.minecraft;

import java.util.UUID;

/** Stand-in for Minecraft's HostileEntity (class_1588), written for this project: a mob that stands where it is summoned. */
public class class_1588 extends class_1309 {
    public class_1588(class_3218 world, class_243 position) {
        super(world, UUID.randomUUID(), position);
    }
}
