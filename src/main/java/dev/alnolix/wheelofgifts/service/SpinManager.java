/*
 * Runs each player's wheel spin from its start to its reveal. start spends a spin, rolls through
 * GachaService and stores the result as pending fields in PlayerGiftData with a reveal time,
 * saving at once, so a spin outlives a logout and onJoin can resume it. lastFlashAt holds the
 * in-memory set of players whose spin tick animates. tick flashes rarities until the reveal time
 * passes, then calls reveal, which grants the power or converts a duplicate, clears the pending
 * fields and stops the animation.
 */
package dev.alnolix.wheelofgifts.service;

import dev.alnolix.wheelofgifts.config.ModConfig;
import dev.alnolix.wheelofgifts.data.GiftDataStore;
import dev.alnolix.wheelofgifts.data.PlayerGiftData;
import dev.alnolix.wheelofgifts.gift.GachaService;
import dev.alnolix.wheelofgifts.gift.Power;
import dev.alnolix.wheelofgifts.gift.PowerRegistry;
import dev.alnolix.wheelofgifts.gift.Rarity;
import dev.alnolix.wheelofgifts.gift.RollResult;
import dev.alnolix.wheelofgifts.util.Messages;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.class_124;
import net.minecraft.class_2398;
import net.minecraft.class_2561;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.server.MinecraftServer;

public final class SpinManager {
    /**
     * Each change to player data below is followed by markDirty and then saveIfDirty.
     */
    private final GiftDataStore dataStore;
    private final GachaService gacha = new GachaService(new SecureRandom());
    /**
     * Keys are players whose spin tick should animate; the value is the time in milliseconds of
     * their last flash, where 0 makes the next tick flash at once.
     */
    private final Map<UUID, Long> lastFlashAt = new HashMap<>();

    public SpinManager(GiftDataStore dataStore) {
        this.dataStore = dataStore;
    }

    /**
     * Returns true only when a new spin begins; a pending spin whose time has come is revealed
     * instead, and false is returned.
     */
    public boolean start(class_3222 player, ModConfig config) {
        PlayerGiftData data = dataStore.get(player, config);
        // A non-blank pendingPower means a roll is already waiting, so this is checked before the
        // spin count and no second spin is spent.
        if (!data.pendingPower.isBlank()) {
            if (data.pendingRevealAt <= System.currentTimeMillis()) {
                reveal(player, config);
            } else {
                player.method_64398(Messages.error("Your wheel is already spinning."));
            }
            return false;
        }
        if (data.spins <= 0) {
            player.method_64398(Messages.error("You have no spins left. Your next daily refill follows " + config.timezone + " time."));
            return false;
        }

        // The spin is spent and the pending roll saved before any effects, so a logout after this
        // point resumes the same result.
        data.spins--;
        RollResult result = gacha.roll(data, config);
        data.pendingPower = result.power().id();
        data.pendingGuarantee = result.guarantee().name();
        // One server tick lasts 50 ms.
        data.pendingRevealAt = System.currentTimeMillis() + config.spinAnimationTicks * 50L;
        dataStore.markDirty();
        dataStore.saveIfDirty();

        // 0 means now - 0 is at least 200, so the first tick flashes at once.
        lastFlashAt.put(player.method_5667(), 0L);
        player.method_64398(Messages.line("The Wheel of Gifts begins to turn… " + data.spins + " spin" + (data.spins == 1 ? "" : "s") + " remaining."));
        playSpinEffect(player, Rarity.BASIC, 0.8f);
        // With zero ticks the reveal time is already due, so the result is shown within this call.
        if (config.spinAnimationTicks == 0) reveal(player, config);
        return true;
    }

    public void onJoin(class_3222 player, ModConfig config) {
        PlayerGiftData data = dataStore.get(player, config);
        if (!data.pendingPower.isBlank()) {
            if (data.pendingRevealAt <= System.currentTimeMillis()) {
                reveal(player, config);
            } else {
                // The pending result was kept in the saved data, so re-registering the player is
                // enough for tick to animate the rest of the spin.
                lastFlashAt.put(player.method_5667(), 0L);
                player.method_64398(Messages.line("Your unfinished wheel spin is resuming."));
            }
        }
    }

    /**
     * Only the animation tracking is dropped; the pending result stays in the data for onJoin.
     */
    public void onDisconnect(class_3222 player) {
        lastFlashAt.remove(player.method_5667());
    }

    public void tick(MinecraftServer server, ModConfig config) {
        long now = System.currentTimeMillis();
        // Iterates over a copy because reveal and the branches below remove keys from lastFlashAt
        // during the loop.
        for (UUID playerId : new ArrayList<>(lastFlashAt.keySet())) {
            class_3222 player = server.method_3760().method_14602(playerId);
            if (player == null) {
                lastFlashAt.remove(playerId);
                continue;
            }
            PlayerGiftData data = dataStore.get(player, config);
            // The spin was already revealed by another path, such as start or onJoin, so only the
            // tracking is dropped.
            if (data.pendingPower.isBlank()) {
                lastFlashAt.remove(playerId);
                continue;
            }
            if (data.pendingRevealAt <= now) {
                reveal(player, config);
                continue;
            }
            long last = lastFlashAt.getOrDefault(player.method_5667(), 0L);
            // Limits flashes and sounds to one per 200 ms for each player.
            if (now - last >= 200L) {
                lastFlashAt.put(player.method_5667(), now);
                // Cycle through the rarities every 200 ms while the wheel spins.
                long remaining = Math.max(1L, data.pendingRevealAt - now);
                int index = (int) ((remaining / 200L) % Rarity.values().length);
                Rarity flash = Rarity.values()[index];
                player.method_7353(class_2561.method_43470("✦ " + flash.displayName() + " ✦").method_27695(flash.color(), class_124.field_1067), true);
                // Lower indexes play higher: index 0 gives 0.7 + n * 0.08 for n rarities, and the
                // last index gives 0.78.
                float pitch = 0.7f + (Rarity.values().length - index) * 0.08f;
                playSpinEffect(player, flash, pitch);
            }
        }
    }

    /**
     * Unlike start, this does not check pendingRevealAt, so callers decide when it is due.
     */
    public void reveal(class_3222 player, ModConfig config) {
        PlayerGiftData data = dataStore.get(player, config);
        Power power = PowerRegistry.find(data.pendingPower).orElse(null);
        // A stored id not found in PowerRegistry clears the pending spin and gives back the spin;
        // tick drops the tracking later, once it sees the blank pendingPower.
        if (power == null) {
            data.pendingPower = "";
            data.pendingGuarantee = "";
            data.pendingRevealAt = 0L;
            data.spins++;
            dataStore.markDirty();
            dataStore.saveIfDirty();
            player.method_64398(Messages.error("The spin result was invalid, so your spin was refunded."));
            return;
        }

        // Read before unlockOrConvertDuplicate, whose call may change what the player owns.
        boolean duplicate = data.owns(power.id());
        int essenceGained = data.unlockOrConvertDuplicate(power);
        data.latestRolledPower = power.id();
        // 120,000 ms is the two minutes named in the unlock message.
        data.latestRollEquipUntil = System.currentTimeMillis() + 120_000L;
        RollResult.Guarantee guarantee;
        try {
            // pendingGuarantee holds an enum name; a blank or unknown name makes valueOf throw,
            // and this falls back to NONE.
            guarantee = RollResult.Guarantee.valueOf(data.pendingGuarantee);
        } catch (RuntimeException ignored) {
            guarantee = RollResult.Guarantee.NONE;
        }
        data.pendingPower = "";
        data.pendingGuarantee = "";
        data.pendingRevealAt = 0L;
        dataStore.markDirty();
        dataStore.saveIfDirty();
        lastFlashAt.remove(player.method_5667());

        class_3218 world = player.method_51469();
        // Rarities at or above LEGENDARY get 60 particles, all others 28.
        world.method_65096(class_2398.field_11207, player.method_23317(), player.method_23318() + 1.0, player.method_23321(),
                power.rarity().ordinal() >= Rarity.LEGENDARY.ordinal() ? 60 : 28, 0.8, 1.0, 0.8, 0.08);
        world.method_8396(null, player.method_24515(), class_3417.field_15195, class_3419.field_15248, 1.0f,
                power.rarity() == Rarity.MYTHIC ? 0.75f : 1.0f);

        player.method_64398(class_2561.method_43473()
                .method_10852(class_2561.method_43470("✦ " + power.rarity().displayName().toUpperCase() + " ✦ ")
                        .method_27695(power.rarity().color(), class_124.field_1067))
                .method_10852(class_2561.method_43470(power.displayName()).method_27695(class_124.field_1068, class_124.field_1067)));
        player.method_64398(class_2561.method_43470(power.description()).method_27692(class_124.field_1080));
        if (guarantee != RollResult.Guarantee.NONE) {
            player.method_64398(class_2561.method_43470("Guaranteed by " + guarantee.displayName() + ".")
                    .method_27692(class_124.field_1054));
        }
        if (duplicate) {
            player.method_64398(Messages.line("Duplicate converted into " + essenceGained + " Essence. Total: " + data.essence + "."));
        } else {
            player.method_64398(Messages.line("New Gift unlocked. Use /gift equip " + power.id() + " within 2 minutes to equip it immediately."));
        }

        // Only LEGENDARY and MYTHIC rolls are announced to the whole server, each behind its own
        // config flag.
        if ((power.rarity() == Rarity.LEGENDARY && config.announceLegendary)
                || (power.rarity() == Rarity.MYTHIC && config.announceMythic)) {
            MinecraftServer server = player.method_51469().method_8503();
            if (server != null) {
                server.method_3760().method_43514(class_2561.method_43473()
                        .method_10852(class_2561.method_43470("✦ " + player.method_7334().name() + " awakened ").method_27692(class_124.field_1065))
                        .method_10852(class_2561.method_43470(power.displayName()).method_27695(power.rarity().color(), class_124.field_1067))
                        .method_10852(class_2561.method_43470("!").method_27692(class_124.field_1065)), false);
            }
        }
    }

    private static void playSpinEffect(class_3222 player, Rarity rarity, float pitch) {
        class_3218 world = player.method_51469();
        world.method_65096(class_2398.field_11215, player.method_23317(), player.method_23318() + 1.0, player.method_23321(),
                4 + rarity.ordinal(), 0.5, 0.7, 0.5, 0.1);
        // Particle count grows with rarity: 4 plus its ordinal, so BASIC gets 4 plus its own
        // ordinal.
        world.method_8396(null, player.method_24515(), class_3417.field_15204.comp_349(), class_3419.field_15248, 0.45f, pitch);
    }
}
