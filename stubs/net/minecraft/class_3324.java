package net.minecraft;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.server.MinecraftServer;

/** Stand-in for Minecraft's PlayerManager (class_3324), written for this project: the online players and broadcasts. */
public final class class_3324 {
    private final MinecraftServer server;
    private final List<class_3222> players = new ArrayList<>();

    public class_3324(MinecraftServer server) {
        this.server = server;
    }

    public List<class_3222> method_14571() {
        return players;
    }

    public class_3222 method_14602(UUID id) {
        return players.stream().filter(player -> player.method_5667().equals(id)).findFirst().orElse(null);
    }

    public void method_43514(class_2561 message, boolean overlay) {
        server.print((overlay ? "[all action bar] " : "[all] ") + message);
    }

    /** Host side: the online player of a name, or null. */
    public class_3222 find(String name) {
        return players.stream().filter(player -> player.method_7334().name().equalsIgnoreCase(name)).findFirst().orElse(null);
    }
}
