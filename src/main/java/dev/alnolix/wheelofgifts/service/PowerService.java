/*
 * Keeps per-player Gift state running on the server. tick runs every call to end timed flight, and
 * on fixed call intervals it refreshes passive effects, lays the wavewalker blocks, records
 * Chronos snapshots and saves dirty data. equip and activate read PlayerGiftData from the
 * GiftDataStore and check ownership, cooldown and combat tag before the change or ability.
 * activate then dispatches by the power's id string to private helpers, and only a helper that
 * succeeds starts the cooldown. tagCombat, preventDeath, onJoin and onDisconnect are public entry
 * points that this class never calls itself. Two in-memory maps, flightEndsAt and
 * chronosSnapshots, hold state that is never persisted and is cleared on equip and on disconnect.
 */
package dev.alnolix.wheelofgifts.service;

import dev.alnolix.wheelofgifts.config.ModConfig;
import dev.alnolix.wheelofgifts.data.GiftDataStore;
import dev.alnolix.wheelofgifts.data.PlayerGiftData;
import dev.alnolix.wheelofgifts.gift.Power;
import dev.alnolix.wheelofgifts.gift.PowerRegistry;
import dev.alnolix.wheelofgifts.util.Messages;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.class_124;
import net.minecraft.class_1291;
import net.minecraft.class_1293;
import net.minecraft.class_1294;
import net.minecraft.class_1297;
import net.minecraft.class_1309;
import net.minecraft.class_1588;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_243;
import net.minecraft.class_2561;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.class_3486;
import net.minecraft.class_6880;
import net.minecraft.server.MinecraftServer;

/** Applies passive Gift effects and implements the active abilities. */
public final class PowerService {
    /**
     * One Chronos history entry. dimension is the string form of the world's registry key
     * identifier, and chronos compares it as text; the other fields are the player state that
     * chronos writes back.
     */
    private record Snapshot(
            String dimension,
            class_243 position,
            class_243 velocity,
            float health,
            int food,
            float saturation,
            int air
    ) {}

    /**
     * Passive effect length passed to addEffect. It is longer than the 40-call interval of the
     * passive pass, so the effect is applied again before it runs out while the Gift stays
     * equipped; the value 320 is used the same way for the effects given that length.
     */
    private static final int PASSIVE_DURATION = 100;
    private final GiftDataStore dataStore;
    /**
     * Seraph flight end time per player, in System.currentTimeMillis() milliseconds. seraph writes
     * it, disableFlight clears it, and finishFlight clears it once the time has passed; it is not
     * saved to the data store.
     */
    private final Map<UUID, Long> flightEndsAt = new HashMap<>();
    /**
     * Per-player Chronos history, oldest first, capped at 6 entries. An entry is removed on
     * disconnect and on every equip.
     */
    private final Map<UUID, Deque<Snapshot>> chronosSnapshots = new HashMap<>();
    /**
     * Counts tick calls since construction; the modulo checks in tick derive each task's interval
     * from it.
     */
    private long tickCounter;

    public PowerService(GiftDataStore dataStore) {
        this.dataStore = dataStore;
    }

    /**
     * Called with the current config on each pass. finishFlight runs on every call and uses
     * wall-clock time, while the other tasks are spaced by call count.
     */
    public void tick(MinecraftServer server, ModConfig config) {
        tickCounter++;
        long now = System.currentTimeMillis();
        finishFlight(server, now);

        // Intervals in calls: passive every 40, wavewalker every 5, chronos every 20, save every
        // 200. At tickCounter 40 the passive, wavewalker and chronos flags are all true; at 200
        // all four are.
        boolean passive = tickCounter % 40L == 0L;
        boolean wavewalker = tickCounter % 5L == 0L;
        boolean chronos = tickCounter % 20L == 0L;
        boolean save = tickCounter % 200L == 0L;

        // One pass over the online players serves all three tasks. Players whose equippedPower id
        // is not in PowerRegistry are skipped.
        if (passive || wavewalker || chronos) {
            for (class_3222 player : server.method_3760().method_14571()) {
                PlayerGiftData data = dataStore.get(player, config);
                Power power = PowerRegistry.find(data.equippedPower).orElse(null);
                if (power == null) {
                    continue;
                }
                if (passive) {
                    applyPassive(player, power);
                }
                if (wavewalker && power.id().equals("wavewalker")) {
                    createWaterPath(player);
                }
                if (chronos && power.id().equals("chronos")) {
                    recordSnapshot(player);
                }
            }
        }

        // Saves at most once every 200 calls. tagCombat only marks data dirty and depends on this
        // pass for the write.
        if (save) {
            dataStore.saveIfDirty();
        }
    }

    /**
     * Checks run in a fixed order: ownership, already equipped, equip cooldown, combat tag.
     * adminOverride skips the ownership, cooldown and combat checks but not the already-equipped
     * check. Returns true only after the switch is saved and the passive is applied.
     */
    public boolean equip(
            class_3222 player,
            Power power,
            ModConfig config,
            boolean adminOverride
    ) {
        PlayerGiftData data = dataStore.get(player, config);
        if (!adminOverride && !data.owns(power.id())) {
            player.method_64398(Messages.error("You have not unlocked " + power.displayName() + "."));
            return false;
        }
        if (data.equippedPower.equals(power.id())) {
            player.method_64398(Messages.error(power.displayName() + " is already equipped."));
            return false;
        }
        long now = System.currentTimeMillis();
        // The most recently rolled Gift can be equipped at once, ignoring the cooldown, until
        // latestRollEquipUntil. The combat tag still applies to it.
        boolean immediateLatestRoll = power.id().equals(data.latestRolledPower)
                && now <= data.latestRollEquipUntil;
        // The cooldown is measured from the last equip. Example: lastEquipAt 1,000,000 and
        // equipCooldownMinutes 30 give cooldownEnds 1,000,000 + 1,800,000 = 2,800,000.
        long cooldownEnds = data.lastEquipAt + config.equipCooldownMinutes * 60_000L;
        if (!adminOverride && !immediateLatestRoll && now < cooldownEnds) {
            player.method_64398(Messages.error("You can change Gifts again in "
                    + Messages.duration(cooldownEnds - now) + "."));
            return false;
        }
        if (!adminOverride && data.combatTaggedUntil > now) {
            player.method_64398(Messages.error("You cannot change Gifts during combat. Wait "
                    + Messages.duration(data.combatTaggedUntil - now) + "."));
            return false;
        }
        // Flight and Chronos history are cleared before switching, so neither carries over to
        // another Gift or to Chronos worn again later.
        disableFlight(player);
        chronosSnapshots.remove(player.method_5667());
        data.equippedPower = power.id();
        data.lastEquipAt = now;
        // Clearing the latest roll means the cooldown bypass can be used only once per roll.
        data.latestRolledPower = "";
        data.latestRollEquipUntil = 0L;
        dataStore.markDirty();
        // Saved at once rather than waiting for the 200-call pass in tick.
        dataStore.saveIfDirty();
        // The passive is applied now, so the player does not wait for the next 40-call pass.
        applyPassive(player, power);
        player.method_64398(class_2561.method_43473()
                .method_10852(Messages.prefix())
                .method_10852(class_2561.method_43470(power.displayName())
                        .method_27695(power.rarity().color(), class_124.field_1067))
                .method_10852(class_2561.method_43470(" equipped. ").method_27692(class_124.field_1068))
                .method_10852(class_2561.method_43470(power.description()).method_27692(class_124.field_1080)));
        return true;
    }

    /**
     * Fails, leaving the cooldown untouched, when nothing is equipped, when the Gift has no active
     * ability, when its readyAt time is still ahead, or when it is one of the combat-blocked ids
     * while the player is tagged.
     */
    public boolean activate(class_3222 player, ModConfig config) {
        PlayerGiftData data = dataStore.get(player, config);
        Power power = PowerRegistry.find(data.equippedPower).orElse(null);
        if (power == null) {
            player.method_64398(Messages.error("You do not have a Gift equipped."));
            return false;
        }
        if (!power.hasActiveAbility()) {
            player.method_64398(Messages.error(power.displayName() + " is passive and does not need activation."));
            return false;
        }
        long now = System.currentTimeMillis();
        long readyAt = data.readyAt(power.id());
        if (now < readyAt) {
            player.method_64398(Messages.error(power.displayName() + " is ready in "
                    + Messages.duration(readyAt - now) + "."));
            return false;
        }
        if (blocksDuringCombat(power.id()) && data.combatTaggedUntil > now) {
            player.method_64398(Messages.error("That Gift cannot activate during combat. Wait "
                    + Messages.duration(data.combatTaggedUntil - now) + "."));
            return false;
        }

        // Ids without a case return false, and helpers that send their own error also return
        // false; in both cases no cooldown starts.
        boolean activated = switch (power.id()) {
            case "blink" -> teleportTowardGaze(player, 8.0);
            case "voidwalker" -> teleportTowardGaze(player, 24.0);
            case "shadowstep" -> shadowstep(player);
            case "stormdash" -> stormdash(player);
            case "timekeeper" -> freezeHostiles(player);
            case "seraph" -> seraph(player);
            case "chronos" -> chronos(player);
            case "worldbreaker" -> worldbreaker(player, config);
            default -> false;
        };
        if (!activated) {
            return false;
        }
        // The cooldown starts only after a helper reports success, so a failed blink or freeze can
        // be tried again at once. Example: cooldownSeconds 45 sets readyAt to now + 45,000.
        data.setReadyAt(power.id(), now + power.cooldownSeconds() * 1_000L);
        dataStore.markDirty();
        dataStore.saveIfDirty();
        player.method_64398(Messages.line(power.displayName() + " activated. Cooldown: "
                + Messages.duration(power.cooldownSeconds() * 1_000L) + "."));
        return true;
    }

    /**
     * Only a player attacker starts a tag, so damage from anything else tags nobody. Both sides
     * get the same end time, and Math.max keeps a longer existing tag from being shortened.
     */
    public void tagCombat(class_1309 victim, class_1297 attacker, ModConfig config) {
        if (!(attacker instanceof class_3222 attackingPlayer)) {
            return;
        }
        long until = System.currentTimeMillis() + config.combatTagSeconds * 1_000L;
        PlayerGiftData attackingData = dataStore.get(attackingPlayer, config);
        attackingData.combatTaggedUntil = Math.max(attackingData.combatTaggedUntil, until);
        if (victim instanceof class_3222 victimPlayer) {
            PlayerGiftData victimData = dataStore.get(victimPlayer, config);
            victimData.combatTaggedUntil = Math.max(victimData.combatTaggedUntil, until);
        }
        // Marked dirty only; the write happens on tick's 200-call save.
        dataStore.markDirty();
    }

    /**
     * Returns true only when the player wears phoenix and its cooldown has passed. The cooldown is
     * set and saved before health and effects are applied, so a later call before the cooldown
     * ends returns false.
     */
    public boolean preventDeath(class_1309 entity, ModConfig config) {
        if (!(entity instanceof class_3222 player)) {
            return false;
        }
        PlayerGiftData data = dataStore.get(player, config);
        if (!data.equippedPower.equals("phoenix")) {
            return false;
        }
        // orElseThrow expects PowerRegistry to hold phoenix.
        Power power = PowerRegistry.find("phoenix").orElseThrow();
        long now = System.currentTimeMillis();
        if (now < data.readyAt(power.id())) {
            return false;
        }
        data.setReadyAt(power.id(), now + power.cooldownSeconds() * 1_000L);
        dataStore.markDirty();
        dataStore.saveIfDirty();
        // Health becomes 8.0, or the maximum health when that is lower.
        player.method_6033(Math.min(player.method_6063(), 8.0f));
        addEffect(player, class_1294.field_5924, 200, 1);
        addEffect(player, class_1294.field_5898, 200, 1);
        addEffect(player, class_1294.field_5918, 200, 0);
        addEffect(player, class_1294.field_5911, 160, 0);
        class_3218 world = player.method_51469();
        world.method_8396(
                null,
                player.method_24515(),
                class_3417.field_14931,
                class_3419.field_15248,
                1f,
                1f
        );
        player.method_7353(class_2561.method_43470("PHOENIX REBIRTH")
                .method_27695(class_124.field_1065, class_124.field_1067), true);
        player.method_64398(Messages.line("Phoenix prevented your death. It will recharge in 24 hours."));
        return true;
    }

    public void onJoin(class_3222 player) {
        // Never retain flight after logging out in the air.
        disableFlight(player);
    }

    /**
     * Drops the player's entries from both in-memory maps, so neither outlives the session.
     */
    public void onDisconnect(class_3222 player) {
        disableFlight(player);
        chronosSnapshots.remove(player.method_5667());
    }

    /**
     * Called on every 40-call pass and on equip. Ids with no case, such as blink or chronos, get
     * nothing. The conditional cases are checked again on each pass, so an effect that depends on
     * method_5869, on method_23318 being below 0, on method_8311 or on method_5721 stops being
     * renewed once that condition fails, and it ends when the last grant runs out.
     */
    private void applyPassive(class_3222 player, Power power) {
        switch (power.id()) {
            case "healthy_blood" -> addEffect(player, class_1294.field_5914, PASSIVE_DURATION, 0);
            case "rabbit_feet" -> addEffect(player, class_1294.field_5913, PASSIVE_DURATION, 0);
            case "windrunner" -> addEffect(player, class_1294.field_5904, PASSIVE_DURATION, 0);
            case "night_eyes" -> addEffect(player, class_1294.field_5925, 320, 0);
            case "gills" -> addEffect(player, class_1294.field_5923, PASSIVE_DURATION, 0);
            case "aquatic_soul" -> {
                addEffect(player, class_1294.field_5923, PASSIVE_DURATION, 0);
                if (player.method_5869()) {
                    addEffect(player, class_1294.field_5925, 320, 0);
                }
            }
            case "stone_skin" -> {
                addEffect(player, class_1294.field_5914, PASSIVE_DURATION, 0);
                addEffect(player, class_1294.field_5907, PASSIVE_DURATION, 0);
                addEffect(player, class_1294.field_5909, PASSIVE_DURATION, 0);
            }
            case "caveborn" -> {
                if (player.method_23318() < 0.0) {
                    addEffect(player, class_1294.field_5917, PASSIVE_DURATION, 0);
                }
            }
            case "harvest_blessing" -> {
                if (player.method_51469().method_8311(player.method_24515())) {
                    addEffect(player, class_1294.field_5917, PASSIVE_DURATION, 0);
                }
            }
            // Runs on every 40-call pass and on equip, scaling the fall distance by 0.35 each time.
            case "featherbones" -> player.field_6017 *= 0.35f;
            case "ironheart" -> addEffect(player, class_1294.field_5914, PASSIVE_DURATION, 1);
            case "cloudstep" -> {
                addEffect(player, class_1294.field_5913, PASSIVE_DURATION, 2);
                // cloudstep scales the fall distance by 0.2 on each pass. A fall distance of 10.0
                // becomes 2.0 after one pass.
                player.field_6017 *= 0.2f;
            }
            case "aquanaut" -> {
                addEffect(player, class_1294.field_5923, PASSIVE_DURATION, 0);
                if (player.method_5869()) {
                    addEffect(player, class_1294.field_5925, 320, 0);
                    addEffect(player, class_1294.field_5900, PASSIVE_DURATION, 0);
                    addEffect(player, class_1294.field_5917, PASSIVE_DURATION, 1);
                }
            }
            case "emberblood" -> {
                addEffect(player, class_1294.field_5918, PASSIVE_DURATION, 0);
                if (player.method_5721()) {
                    addEffect(player, class_1294.field_5911, PASSIVE_DURATION, 0);
                }
            }
            case "titan" -> {
                addEffect(player, class_1294.field_5914, PASSIVE_DURATION, 2);
                addEffect(player, class_1294.field_5907, PASSIVE_DURATION, 0);
                addEffect(player, class_1294.field_5909, PASSIVE_DURATION, 0);
            }
            default -> { }
        }
    }

    /**
     * Wraps effect, duration and amplifier in a new class_1293, with the same three fixed flags
     * for every caller, and passes it to player.method_6092.
     */
    private static void addEffect(
            class_3222 player,
            class_6880<class_1291> effect,
            int duration,
            int amplifier
    ) {
        player.method_6092(new class_1293(
                effect,
                duration,
                amplifier,
                true,
                false,
                true
        ));
    }

    /**
     * Does nothing while the player is sneaking.
     */
    private static void createWaterPath(class_3222 player) {
        if (player.method_5715()) {
            return;
        }
        class_3218 world = player.method_51469();
        // center is the block below the player's block position. The loop covers the 3 by 3 square
        // around it on that level, nine positions in all.
        class_2338 center = player.method_24515().method_10074();
        for (class_2338 pos : class_2338.method_10097(
                center.method_10069(-1, 0, -1),
                center.method_10069(1, 0, 1)
        )) {
            // A position is replaced only if its fluid state matches the field_15517 tag, its
            // fluid state passes method_15771, and the block above passes method_26215. Each
            // replaced block is passed to world.method_64310 with a delay of 80. The pass repeats
            // every 5 calls, so positions under the player are checked often.
            if (world.method_8316(pos).method_15767(class_3486.field_15517)
                    && world.method_8316(pos).method_15771()
                    && world.method_8320(pos.method_10084()).method_26215()) {
                world.method_8501(pos, class_2246.field_10110.method_9564());
                world.method_64310(pos, class_2246.field_10110, 80);
            }
        }
    }

    /**
     * Samples the gaze line from 2.0 to maximumDistance in steps of 0.5, which gives 13 samples
     * for 8.0 and 45 for 24.0. best is overwritten by each sample that passes, so the farthest
     * passing sample wins, not the nearest. Each sample is tested on its own, with no check of the
     * blocks between it and the player.
     */
    private static boolean teleportTowardGaze(class_3222 player, double maximumDistance) {
        class_3218 world = player.method_51469();
        class_243 look = player.method_5828(1.0f);
        class_243 origin = player.method_73189();
        class_243 best = null;
        for (double distance = 2.0; distance <= maximumDistance; distance += 0.5) {
            class_243 candidate = origin.method_1019(look.method_1021(distance));
            class_2338 feet = class_2338.method_49638(candidate);
            // A sample passes when the feet and head blocks have empty collision shapes, the block
            // below has a non-empty one, and the feet position passes
            // world.method_8621().method_11952.
            boolean feetClear = world.method_8320(feet).method_26220(world, feet).method_1110();
            boolean headClear = world.method_8320(feet.method_10084())
                    .method_26220(world, feet.method_10084()).method_1110();
            boolean supported = !world.method_8320(feet.method_10074())
                    .method_26220(world, feet.method_10074()).method_1110();
            if (feetClear && headClear && supported && world.method_8621().method_11952(feet)) {
                best = class_243.method_24955(feet);
            }
        }
        if (best == null) {
            player.method_64398(Messages.error("No safe destination was found."));
            return false;
        }
        // The sound plays at the start position before the teleport. It plays again afterwards at
        // pitch 1.2, and because player.method_24515 is read again, that second sound is at the
        // new position.
        world.method_8396(
                null,
                player.method_24515(),
                class_3417.field_14879,
                class_3419.field_15248,
                0.8f,
                1f
        );
        player.method_6082(best.field_1352, best.field_1351, best.field_1350, true);
        world.method_8396(
                null,
                player.method_24515(),
                class_3417.field_14879,
                class_3419.field_15248,
                0.8f,
                1.2f
        );
        return true;
    }

    /**
     * Always succeeds: two effects of length 100 and a sound, with no target or position check.
     */
    private static boolean shadowstep(class_3222 player) {
        addEffect(player, class_1294.field_5905, 100, 0);
        addEffect(player, class_1294.field_5904, 100, 0);
        player.method_51469().method_8396(
                null,
                player.method_24515(),
                class_3417.field_14696,
                class_3419.field_15248,
                0.65f,
                1.4f
        );
        return true;
    }

    private static boolean stormdash(class_3222 player) {
        // The horizontal push is 1.8 times the unit look vector. The vertical push is 0.8 times
        // its y, but at least 0.25: looking straight down gives -0.8, which is raised to 0.25, and
        // looking straight up gives 0.8.
        class_243 look = player.method_5828(1.0f).method_1029();
        player.method_5762(look.field_1352 * 1.8, Math.max(0.25, look.field_1351 * 0.8), look.field_1350 * 1.8);
        class_3218 world = player.method_51469();
        // Every live class_1588 within the player's box grown by 5 is pushed away from the player,
        // horizontally by 1.2 times the unit direction and vertically by a fixed 0.45. Returns
        // true even when no entity is found.
        for (class_1588 entity : world.method_8390(
                class_1588.class,
                player.method_5829().method_1014(5.0),
                class_1309::method_5805
        )) {
            class_243 knockback = entity.method_73189().method_1020(player.method_73189()).method_1029();
            entity.method_5762(knockback.field_1352 * 1.2, 0.45, knockback.field_1350 * 1.2);
        }
        world.method_8396(
                null,
                player.method_24515(),
                class_3417.field_14865,
                class_3419.field_15248,
                0.35f,
                1.6f
        );
        return true;
    }

    /**
     * Zeroes the velocity of each live class_1588 within the box grown by 10 and gives it two
     * effects of length 80 at amplifier 255. When no such entity is found it reports an error and
     * returns false, so activate starts no cooldown.
     */
    private boolean freezeHostiles(class_3222 player) {
        class_3218 world = player.method_51469();
        int count = 0;
        for (class_1588 entity : world.method_8390(
                class_1588.class,
                player.method_5829().method_1014(10.0),
                class_1309::method_5805
        )) {
            entity.method_18799(class_243.field_1353);
            entity.method_6092(new class_1293(
                    class_1294.field_5909,
                    80,
                    255,
                    true,
                    false,
                    true
            ));
            entity.method_6092(new class_1293(
                    class_1294.field_5911,
                    80,
                    255,
                    true,
                    false,
                    true
            ));
            count++;
        }
        if (count == 0) {
            player.method_64398(Messages.error("No hostile mobs are close enough to freeze."));
            return false;
        }
        world.method_8396(
                null,
                player.method_24515(),
                class_3417.field_26980,
                class_3419.field_15248,
                1f,
                0.6f
        );
        return true;
    }

    /**
     * Sets both ability flags, sends them with method_7355, and records an end time 30,000 ms
     * ahead. finishFlight clears the flight on the first tick call at or after that time.
     * Activating again while flying only moves the end time.
     */
    private boolean seraph(class_3222 player) {
        player.method_31549().field_7478 = true;
        player.method_31549().field_7479 = true;
        player.method_7355();
        flightEndsAt.put(player.method_5667(), System.currentTimeMillis() + 30_000L);
        player.method_51469().method_8396(
                null,
                player.method_24515(),
                class_3417.field_14572,
                class_3419.field_15248,
                0.8f,
                1.2f
        );
        return true;
    }

    /**
     * Rewinds to the oldest kept snapshot. Snapshots are recorded every 20 calls and capped at 6,
     * so the target is at most 5 intervals back; with the minimum of 4 entries it is 3 intervals
     * back. The history is not consumed, so the same snapshot stays until newer ones push it out.
     */
    private boolean chronos(class_3222 player) {
        Deque<Snapshot> snapshots = chronosSnapshots.get(player.method_5667());
        if (snapshots == null || snapshots.size() < 4) {
            player.method_64398(Messages.error("Chronos needs about 5 seconds of history before it can rewind."));
            return false;
        }
        Snapshot snapshot = snapshots.getFirst();
        // Dimensions are compared as identifier strings. A mismatch fails without starting the
        // cooldown.
        if (!snapshot.dimension.equals(player.method_51469().method_27983().method_29177().toString())) {
            player.method_64398(Messages.error("Chronos cannot rewind across dimensions."));
            return false;
        }
        player.method_6082(snapshot.position.field_1352, snapshot.position.field_1351, snapshot.position.field_1350,
                true);
        // Restored health is at least 1.0 and never above the maximum health.
        player.method_6033(Math.min(player.method_6063(), Math.max(1.0f, snapshot.health)));
        // Food, saturation, air and velocity are written back as recorded. Velocity is set last,
        // after the teleport.
        player.method_7344().method_7580(snapshot.food);
        player.method_7344().method_7581(snapshot.saturation);
        player.method_5855(snapshot.air);
        player.method_18799(snapshot.velocity);
        player.method_51469().method_8396(
                null,
                player.method_24515(),
                class_3417.field_23117.comp_349(),
                class_3419.field_15248,
                0.8f,
                1.8f
        );
        return true;
    }

    private static boolean worldbreaker(class_3222 player, ModConfig config) {
        // The first effect's amplifier is 0 when reduceOffensivePowersInPvp is true and 1
        // otherwise. The setting applies whether or not other players are near.
        addEffect(player, class_1294.field_5910, 300, config.reduceOffensivePowersInPvp ? 0 : 1);
        addEffect(player, class_1294.field_5907, 300, 0);
        addEffect(player, class_1294.field_5904, 300, 1);
        player.method_51469().method_8396(
                null,
                player.method_24515(),
                class_3417.field_14792,
                class_3419.field_15248,
                0.65f,
                1.3f
        );
        return true;
    }

    /**
     * Called every 20 calls while chronos is equipped. computeIfAbsent creates the deque on first
     * use, and after each append the oldest entries are dropped until 6 remain; equip and
     * disconnect remove the deque, so the history starts over.
     */
    private void recordSnapshot(class_3222 player) {
        Deque<Snapshot> snapshots = chronosSnapshots.computeIfAbsent(
                player.method_5667(),
                ignored -> new ArrayDeque<>()
        );
        snapshots.addLast(new Snapshot(
                player.method_51469().method_27983().method_29177().toString(),
                player.method_73189(),
                player.method_18798(),
                player.method_6032(),
                player.method_7344().method_7586(),
                player.method_7344().method_7589(),
                player.method_5669()
        ));
        while (snapshots.size() > 6) {
            snapshots.removeFirst();
        }
    }

    /**
     * now is the wall-clock time taken in tick. An entry ends when its time is at or before now.
     */
    private void finishFlight(MinecraftServer server, long now) {
        // Expired entries are removed even when the player is offline. Only online players get
        // their flight disabled and a message. A copy is walked, since disableFlight removes from
        // the map too.
        List.copyOf(flightEndsAt.entrySet()).forEach(entry -> {
            if (entry.getValue() > now) {
                return;
            }
            flightEndsAt.remove(entry.getKey());
            class_3222 player = server.method_3760().method_14602(entry.getKey());
            if (player != null) {
                disableFlight(player);
                player.method_64398(Messages.line("Seraph's flight has ended."));
            }
        });
    }

    /**
     * The map entry is always removed. The flags are reset and sent only when neither method_68878
     * nor method_7325 returns true; otherwise they are left untouched.
     */
    private void disableFlight(class_3222 player) {
        flightEndsAt.remove(player.method_5667());
        if (!player.method_68878() && !player.method_7325()) {
            player.method_31549().field_7479 = false;
            player.method_31549().field_7478 = false;
            player.method_7355();
        }
    }

    /**
     * Only these four ids are blocked while combat tagged. shadowstep, stormdash, timekeeper and
     * worldbreaker can still activate during combat.
     */
    private static boolean blocksDuringCombat(String powerId) {
        return powerId.equals("blink")
                || powerId.equals("voidwalker")
                || powerId.equals("seraph")
                || powerId.equals("chronos");
    }
}
