package net.minecraft;

import com.mojang.authlib.GameProfile;

/** Stand-in for Minecraft's ServerPlayerEntity (class_3222), written for this project. */
public final class class_3222 extends class_1657 {
    private int permissionLevel;

    public class_3222(class_3218 world, GameProfile profile, class_243 position) {
        super(world, profile, position);
    }

    public void method_64398(class_2561 message) {
        method_7353(message, false);
    }

    /** Host side: 0 for a player, 4 once the console makes it an operator. */
    public int permissionLevel() {
        return permissionLevel;
    }

    public void setPermissionLevel(int permissionLevel) {
        this.permissionLevel = permissionLevel;
    }
}
