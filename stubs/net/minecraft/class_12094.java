package net.minecraft;

/** Stand-in for Minecraft's PermissionLevel (class_12094), written for this project: all(0), moderators(1), gamemasters(2), admins(3), owners(4). */
public enum class_12094 {
    field_63196, field_63197, field_63198, field_63199, field_63200
}
