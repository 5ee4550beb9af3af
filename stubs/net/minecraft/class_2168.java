package net.minecraft;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.function.Supplier;

/** Stand-in for Minecraft's ServerCommandSource (class_2168), written for this project. At the console every source is a player. */
public final class class_2168 {
    private final class_3222 player;

    public class_2168(class_3222 player) {
        this.player = player;
    }

    public class_3222 method_9207() throws CommandSyntaxException {
        return player;
    }

    /**
     * Ignores broadcastToOps, unlike Minecraft, which also relays the feedback to operators when
     * it is set.
     */
    public void method_9226(Supplier<class_2561> feedback, boolean broadcastToOps) {
        player.method_64398(feedback.get());
    }

    public void method_9213(class_2561 message) {
        player.method_64398(message);
    }

    public class_12096 method_75037() {
        return permission -> permission instanceof class_12087.class_12089 required
                && required.level().ordinal() <= player.permissionLevel();
    }
}
