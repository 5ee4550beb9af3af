/*
 * Sends ambient chat messages while exactly one player is online and the feature is enabled. tick
 * keeps soloPlayer and nextMessageAt in memory: a new lone player is greeted and given a first
 * deadline, and each later deadline sends a random message and schedules the next. Any tick that
 * fails the condition resets both fields. sendRandom draws from the configured quotes, tips and
 * missions, and the whisper command can call it directly.
 */
package dev.alnolix.wheelofgifts.service;

import dev.alnolix.wheelofgifts.config.ModConfig;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.UUID;

import net.minecraft.class_124;
import net.minecraft.class_2561;
import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;

public final class WhisperService {
    private final Random random = new Random();
    /**
     * Null means no solo session is tracked, so the next lone player is treated as new and
     * greeted.
     */
    private UUID soloPlayer;
    private long nextMessageAt;

    public void tick(MinecraftServer server, ModConfig config) {
        // Resetting here means a player who is alone again after others leave is greeted once
        // more.
        if (!config.enableSoloWhispers || server.method_3760().method_14571().size() != 1) {
            soloPlayer = null;
            nextMessageAt = 0L;
            return;
        }

        class_3222 player = server.method_3760().method_14571().getFirst();
        long now = System.currentTimeMillis();
        // On a new lone player this greets and schedules only, and sends no random message until
        // nextMessageAt.
        if (!player.method_5667().equals(soloPlayer)) {
            soloPlayer = player.method_5667();
            nextMessageAt = nextAt(now, config);
            player.method_64398(class_2561.method_43470("☾ You are the only traveler awake. The world is still listening. Use /whisper for a quiet prompt.")
                    .method_27692(class_124.field_1062));
            return;
        }
        if (now >= nextMessageAt) {
            sendRandom(player, config, Category.ANY);
            nextMessageAt = nextAt(now, config);
        }
    }

    /**
     * ANY merges all three lists into one pool and picks uniformly from it, so a longer list is
     * chosen more often.
     */
    public void sendRandom(class_3222 player, ModConfig config, Category category) {
        List<Entry> entries = new ArrayList<>();
        if (category == Category.ANY || category == Category.QUOTE) {
            config.soloQuotes.forEach(value -> entries.add(new Entry("Whisper", value, class_124.field_1075)));
        }
        if (category == Category.ANY || category == Category.TIP) {
            config.soloTips.forEach(value -> entries.add(new Entry("Guide", value, class_124.field_1060)));
        }
        if (category == Category.ANY || category == Category.MISSION) {
            config.soloMissions.forEach(value -> entries.add(new Entry("World Prompt", value, class_124.field_1065)));
        }
        if (entries.isEmpty()) {
            player.method_64398(class_2561.method_43470("No messages are configured for this category.")
                    .method_27692(class_124.field_1080));
            return;
        }
        Entry entry = entries.get(random.nextInt(entries.size()));
        player.method_64398(class_2561.method_43470("☾ " + entry.label + " » ")
                .method_27695(class_124.field_1062, class_124.field_1067)
                .method_10852(class_2561.method_43470(entry.value).method_27692(entry.color)));
    }

    private long nextAt(long now, ModConfig config) {
        // The bounds are inclusive: min 10 and max 20 give 11 possible values; if max is below
        // min, Math.max makes nextInt(1) return 0, so min minutes is used.
        int range = config.soloWhisperMaxMinutes - config.soloWhisperMinMinutes + 1;
        int minutes = config.soloWhisperMinMinutes + random.nextInt(Math.max(1, range));
        // 60L makes the product a long, so large minute counts do not overflow int.
        return now + minutes * 60L * 1000L;
    }

    public enum Category { ANY, QUOTE, TIP, MISSION }

    private record Entry(String label, String value, class_124 color) {}
}
