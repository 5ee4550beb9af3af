package net.minecraft.server;

import java.io.PrintStream;
import java.nio.file.Path;

import net.minecraft.class_3218;
import net.minecraft.class_3324;
import net.minecraft.class_5218;

/** Stand-in for Minecraft's MinecraftServer, written for this project: one world, its players, and the console it prints to. */
public final class MinecraftServer {
    private final Path worldDir;
    private final PrintStream out;
    private final class_3324 playerManager = new class_3324(this);
    private final class_3218 overworld = new class_3218(this);

    public MinecraftServer(Path worldDir, PrintStream out) {
        this.worldDir = worldDir;
        this.out = out;
    }

    public class_3324 method_3760() {
        return playerManager;
    }

    public Path method_27050(class_5218 savePath) {
        return worldDir.resolve(savePath.relativePath()).normalize();
    }

    /** Host side: the world, and a line on the console. */
    public class_3218 overworld() {
        return overworld;
    }

    public void print(String line) {
        out.println(line);
    }
}
