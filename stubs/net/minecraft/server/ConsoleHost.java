/*
 * Of Fabric's events, the host invokes only command registration, server started and stopping, end
 * of tick, join, disconnect, block use, allow death and after damage.
 */
package net.minecraft.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.authlib.GameProfile;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.io.BufferedReader;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.io.Reader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.stream.Collectors;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.entity.event.v1.ServerLivingEntityEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.event.player.UseBlockCallback;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_1282;
import net.minecraft.class_1588;
import net.minecraft.class_2168;
import net.minecraft.class_2246;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_239;
import net.minecraft.class_243;
import net.minecraft.class_2561;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3244;
import net.minecraft.class_3965;

/**
 * Stand-in for the dedicated server and the Fabric loader, written for this project: the start. It
 * creates the mods that fabric.mod.json names, runs one world at 20 ticks a second, and takes typed
 * lines from standard input. Each tick first runs the lines that arrived, then ends the tick.
 */
public final class ConsoleHost {
    private static final String USAGE = "Lines: join NAME | leave NAME | op NAME | NAME /command | NAME complete /partial"
            + " | tp NAME X Y Z [YAW PITCH] | setblock X Y Z air|stone|water | summon zombie X Y Z"
            + " | damage NAME AMOUNT [by ATTACKER] | use NAME X Y Z | data NAME | stop";
    private static final class_243 SPAWN = new class_243(0.5, 64.0, 0.5);
    private static final long TICK_NANOS = 50_000_000L;
    /** Queued after the last line of input; compared by identity. */
    private static final String END = new String("end of input");
    private final BlockingQueue<String> lines = new LinkedBlockingQueue<>();
    private final CommandDispatcher<class_2168> dispatcher = new CommandDispatcher<>();
    private final PrintStream out;
    private final MinecraftServer server;
    private final class_3218 world;

    public static void main(String[] args) throws Exception {
        Path gameDir = Path.of(args.length > 0 ? args[0] : "run");
        PrintStream out = new PrintStream(new FileOutputStream(FileDescriptor.out), true, StandardCharsets.UTF_8);
        new ConsoleHost(gameDir, out).run(new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8)));
    }

    private ConsoleHost(Path gameDir, PrintStream out) throws Exception {
        this.out = out;
        FabricLoader.getInstance().setGameDir(gameDir);
        // Only string entries under main are run; the real loader also runs server entrypoints on
        // a dedicated server and accepts object entries with an adapter.
        for (URL url : Collections.list(ConsoleHost.class.getClassLoader().getResources("fabric.mod.json"))) {
            try (Reader reader = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
                JsonObject entrypoints = JsonParser.parseReader(reader).getAsJsonObject().getAsJsonObject("entrypoints");
                for (JsonElement entrypoint : entrypoints == null || !entrypoints.has("main") ? List.<JsonElement>of()
                        : entrypoints.getAsJsonArray("main").asList()) {
                    ((ModInitializer) Class.forName(entrypoint.getAsString()).getDeclaredConstructor().newInstance()).onInitialize();
                }
            }
        }
        // Both other arguments are null here, where Fabric passes registry access and the
        // registration environment.
        CommandRegistrationCallback.EVENT.invoker().register(dispatcher, null, null);
        server = new MinecraftServer(gameDir.resolve("world"), out);
        world = server.overworld();
        // SERVER_STARTING is not fired before this, nor SERVER_STOPPED after stopping, as both are
        // on the real server.
        ServerLifecycleEvents.SERVER_STARTED.invoker().onServerStarted(server);
        out.println("Ready: one world, " + world.method_27983().method_29177() + ". Type join NAME to play; a bad line lists the others.");
    }

    private void run(BufferedReader input) throws InterruptedException {
        Thread reader = new Thread(() -> {
            try {
                for (String line = input.readLine(); line != null; line = input.readLine()) {
                    lines.add(line);
                }
            } catch (IOException ignored) {
                // Input that breaks ends the game as its end does.
            }
            lines.add(END);
        }, "console reader");
        reader.setDaemon(true);
        reader.start();
        long next = System.nanoTime();
        while (true) {
            List<String> arrived = new ArrayList<>();
            lines.drainTo(arrived);
            for (String line : arrived) {
                if (line == END || line.trim().equals("stop")) {
                    out.println("Stopping the server");
                    ServerLifecycleEvents.SERVER_STOPPING.invoker().onServerStopping(server);
                    return;
                }
                Runnable action;
                try {
                    action = parse(line);
                } catch (IllegalArgumentException | IndexOutOfBoundsException exception) {
                    // Only the host's own refusals carry a message; a missing or malformed word shows the usage.
                    boolean own = exception.getClass() == IllegalArgumentException.class && exception.getMessage() != null;
                    out.println(own ? exception.getMessage() : USAGE);
                    continue;
                }
                action.run();
            }
            // No START_SERVER_TICK fires before the world ticks, unlike the real server.
            world.tick();
            ServerTickEvents.END_SERVER_TICK.invoker().onEndTick(server);
            next += TICK_NANOS;
            long wait = next - System.nanoTime();
            if (wait > 0L) {
                Thread.sleep(wait / 1_000_000L, (int) (wait % 1_000_000L));
            } else {
                // A slow tick is not made up for with a burst of ticks.
                next = System.nanoTime();
            }
        }
    }

    /** Reads a whole line before anything happens, so a bad line changes nothing. */
    private Runnable parse(String line) {
        String[] words = line.trim().split("\\s+");
        switch (words[0]) {
            case "":
                return () -> { };
            case "join":
                expect(words, 2);
                // A second login under an online name is refused here, where the real server
                // disconnects the player already online.
                if (server.method_3760().find(words[1]) != null) {
                    throw new IllegalArgumentException(words[1] + " is already online");
                }
                return () -> join(words[1]);
            case "leave":
                expect(words, 2);
                class_3222 leaving = player(words[1]);
                return () -> leave(leaving);
            case "op":
                expect(words, 2);
                class_3222 operator = player(words[1]);
                return () -> {
                    operator.setPermissionLevel(4);
                    out.println("Made " + words[1] + " a server operator");
                };
            case "tp":
                if (words.length != 7) {
                    expect(words, 5);
                }
                class_3222 traveller = player(words[1]);
                class_243 destination = position(words, 2);
                boolean turns = words.length == 7;
                float yaw = turns ? Float.parseFloat(words[5]) : 0.0f;
                float pitch = turns ? Float.parseFloat(words[6]) : 0.0f;
                return () -> {
                    traveller.setPosition(destination);
                    if (turns) {
                        traveller.setRotation(yaw, pitch);
                    }
                    out.println("Teleported " + words[1] + " to " + destination);
                };
            case "setblock":
                expect(words, 5);
                class_2338 target = block(words, 1);
                class_2248 block = switch (words[4]) {
                    case "air" -> class_2246.AIR;
                    case "stone" -> class_2246.STONE;
                    case "water" -> class_2246.WATER;
                    default -> throw new IllegalArgumentException();
                };
                return () -> {
                    world.method_8501(target, block.method_9564());
                    out.println("Changed the block at " + target + " to " + block);
                };
            case "summon":
                expect(words, 5);
                if (!words[1].equals("zombie")) {
                    throw new IllegalArgumentException();
                }
                class_243 at = position(words, 2);
                return () -> {
                    world.entities().add(new class_1588(world, at));
                    out.println("Summoned a zombie at " + at);
                };
            case "damage":
                if (words.length != 5 || !words[3].equals("by")) {
                    expect(words, 3);
                }
                class_3222 victim = player(words[1]);
                float amount = Float.parseFloat(words[2]);
                class_3222 attacker = words.length == 5 ? player(words[4]) : null;
                return () -> damage(victim, amount, attacker);
            case "use":
                expect(words, 5);
                class_3222 user = player(words[1]);
                class_2338 used = block(words, 2);
                // The hand is null and the returned result is ignored, where the game passes the
                // hand used and acts on the result.
                return () -> UseBlockCallback.EVENT.invoker().interact(user, world, null,
                        new class_3965(class_239.class_240.field_1332, used));
            case "data":
                expect(words, 2);
                class_3222 subject = player(words[1]);
                return () -> data(subject);
            default:
                boolean command = words.length > 1 && words[1].startsWith("/");
                if (!command && !(words.length > 2 && words[1].equals("complete") && words[2].startsWith("/"))) {
                    throw new IllegalArgumentException();
                }
                class_3222 player = player(words[0]);
                // Not trimmed: a trailing space asks for the completions of the next word.
                String rest = line.substring(line.indexOf('/') + 1);
                if (command) {
                    return () -> command(player, rest);
                }
                return () -> {
                    List<String> suggestions = dispatcher.complete(rest, new class_2168(player));
                    out.println("Suggestions: " + (suggestions.isEmpty() ? "(none)" : String.join(" ", suggestions)));
                };
        }
    }

    private static void expect(String[] words, int count) {
        if (words.length != count) {
            throw new IllegalArgumentException();
        }
    }

    private class_3222 player(String name) {
        class_3222 player = server.method_3760().find(name);
        if (player == null) {
            throw new IllegalArgumentException("No player named " + name + " is online");
        }
        return player;
    }

    private static class_2338 block(String[] words, int first) {
        return new class_2338(Integer.parseInt(words[first]), Integer.parseInt(words[first + 1]), Integer.parseInt(words[first + 2]));
    }

    private static class_243 position(String[] words, int first) {
        return new class_243(Double.parseDouble(words[first]), Double.parseDouble(words[first + 1]), Double.parseDouble(words[first + 2]));
    }

    /** An offline server's id for a name, so the same name comes back to the same data. */
    private void join(String name) {
        UUID id = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
        class_3222 player = new class_3222(world, new GameProfile(id, name), SPAWN);
        server.method_3760().method_14571().add(player);
        world.entities().add(player);
        server.method_3760().method_43514(class_2561.method_43470(name + " joined the game"), false);
        // The packet sender is null here, where Fabric passes one for the connection.
        ServerPlayConnectionEvents.JOIN.invoker().onPlayReady(new class_3244(player), null, server);
    }

    private void leave(class_3222 player) {
        // A fresh handler is made here, so it is not the object passed on join, unlike the game,
        // where one handler lasts the whole connection.
        ServerPlayConnectionEvents.DISCONNECT.invoker().onPlayDisconnect(new class_3244(player), server);
        server.method_3760().method_14571().remove(player);
        world.entities().remove(player);
        server.method_3760().method_43514(class_2561.method_43470(player.method_7334().name() + " left the game"), false);
    }

    private void command(class_3222 player, String command) {
        class_2168 source = new class_2168(player);
        try {
            dispatcher.execute(command, source);
        } catch (CommandSyntaxException exception) {
            source.method_9213(class_2561.method_43470(exception.getMessage()));
        }
    }

    /** A lethal hit asks whether the death may happen; a death sends the player back to spawn, healed. */
    private void damage(class_3222 player, float amount, class_3222 attacker) {
        class_1282 source = new class_1282(attacker);
        // Health drops by the raw amount, with none of the game's armour, resistance or
        // invulnerability time.
        player.method_6033(player.method_6032() - amount);
        if (!player.method_5805() && ServerLivingEntityEvents.ALLOW_DEATH.invoker().allowDeath(player, source, amount)) {
            // A death here only broadcasts, moves the player to spawn and resets velocity, health
            // and effects; the game kills the player and waits for a respawn.
            server.method_3760().method_43514(class_2561.method_43470(player.method_7334().name() + " died"), false);
            player.setPosition(SPAWN);
            player.method_18799(class_243.field_1353);
            player.method_6033(player.method_6063());
            player.effects().clear();
        }
        // Both amounts are the raw amount and blocked is false, since no armour or shield applies
        // here.
        ServerLivingEntityEvents.AFTER_DAMAGE.invoker().afterDamage(player, source, amount, amount, false);
    }

    private void data(class_3222 player) {
        out.println(String.format(Locale.ROOT, "%s is at %s on %s, velocity %s, health %.1f/%.1f, food %d, saturation %.1f,"
                        + " air %d, allowFlying %b, flying %b, effects: %s",
                player.method_7334().name(), player.method_73189(), world.block(player.method_24515().method_10074()),
                player.method_18798(), player.method_6032(), player.method_6063(), player.method_7344().method_7586(),
                player.method_7344().method_7589(), player.method_5669(), player.method_31549().field_7478,
                player.method_31549().field_7479, player.effects().isEmpty() ? "none"
                        : player.effects().stream().map(Object::toString).collect(Collectors.joining(", "))));
    }
}
