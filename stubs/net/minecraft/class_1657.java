package net.minecraft;

import com.mojang.authlib.GameProfile;

/** Stand-in for Minecraft's PlayerEntity (class_1657), written for this project. Every player plays survival. */
public abstract class class_1657 extends class_1309 {
    private final GameProfile profile;
    private final class_1702 hunger = new class_1702();
    private final class_1656 abilities = new class_1656();

    protected class_1657(class_3218 world, GameProfile profile, class_243 position) {
        super(world, profile.id(), position);
        this.profile = profile;
    }

    public GameProfile method_7334() {
        return profile;
    }

    public class_1702 method_7344() {
        return hunger;
    }

    public class_1656 method_31549() {
        return abilities;
    }

    /** Would send the abilities to the client; the console shows them on the data line. */
    public void method_7355() {
    }

    public boolean method_68878() {
        return false;
    }

    public void method_7353(class_2561 message, boolean overlay) {
        method_51469().method_8503().print("[" + profile.name() + (overlay ? " action bar] " : "] ") + message);
    }
}
