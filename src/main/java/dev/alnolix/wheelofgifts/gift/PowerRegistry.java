/*
 * Holds the fixed catalogue of powers, built once when the class initializes and keyed by id. The
 * map keeps insertion order, so all and byRarity list powers in the order registered below.
 * GachaService draws uniformly from a byRarity list, so how many powers a rarity has sets how
 * likely each of them is within that rarity.
 */
package dev.alnolix.wheelofgifts.gift;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;

public final class PowerRegistry {
    /**
     * Written only from the static initializer through register; after that every public method
     * only reads it.
     */
    private static final Map<String, Power> POWERS = new LinkedHashMap<>();

    static {
        // Ids are written in lowercase because find lowercases its argument before the lookup, so
        // an id with capitals here could never be found. Each rarity gets at least one entry: five
        // basic, five classic, five advanced, four epic, three legendary and three mythic.
        register("gills", "Gills", Rarity.BASIC, PowerType.PASSIVE, "Breathe underwater.", "No benefit on land.", 0);
        register("night_eyes", "Night Eyes", Rarity.BASIC, PowerType.PASSIVE, "See clearly in darkness.", "Does not reveal hidden entities.", 0);
        register("rabbit_feet", "Rabbit Feet", Rarity.BASIC, PowerType.PASSIVE, "Jump higher than normal.", "No fall-damage protection.", 0);
        register("featherbones", "Featherbones", Rarity.BASIC, PowerType.PASSIVE, "Greatly reduces accumulated fall distance.", "Does not protect against void damage.", 0);
        register("healthy_blood", "Healthy Blood", Rarity.BASIC, PowerType.PASSIVE, "Gain 2 additional hearts.", "No damage or movement bonus.", 0);

        register("windrunner", "Windrunner", Rarity.CLASSIC, PowerType.PASSIVE, "Move 20% faster.", "No defensive bonus.", 0);
        register("aquatic_soul", "Aquatic Soul", Rarity.CLASSIC, PowerType.PASSIVE, "Breathe and see underwater.", "Normal mining and swimming speed.", 0);
        register("stone_skin", "Stone Skin", Rarity.CLASSIC, PowerType.PASSIVE, "Gain 2 hearts and modest damage resistance.", "Move slightly slower.", 0);
        register("caveborn", "Caveborn", Rarity.CLASSIC, PowerType.PASSIVE, "Gain Haste I below Y=0.", "No effect above Y=0.", 0);
        register("harvest_blessing", "Harvest Blessing", Rarity.CLASSIC, PowerType.PASSIVE, "Gain Haste I while using tools in daylight.", "No direct combat bonus.", 0);

        register("ironheart", "Ironheart", Rarity.ADVANCED, PowerType.PASSIVE, "Gain 4 additional hearts.", "No speed or damage bonus.", 0);
        register("cloudstep", "Cloudstep", Rarity.ADVANCED, PowerType.PASSIVE, "Jump very high and greatly reduce fall distance.", "Requires care in enclosed spaces.", 0);
        register("aquanaut", "Aquanaut", Rarity.ADVANCED, PowerType.PASSIVE, "Breathe, see, swim, and mine efficiently underwater.", "No land benefit.", 0);
        register("emberblood", "Emberblood", Rarity.ADVANCED, PowerType.PASSIVE, "Become immune to fire and lava.", "Suffer Weakness while wet.", 0);
        register("blink", "Blink", Rarity.ADVANCED, PowerType.ACTIVE, "Teleport up to 8 blocks toward your gaze.", "Cannot activate during combat.", 30);

        register("wavewalker", "Wavewalker", Rarity.EPIC, PowerType.PASSIVE, "Freeze a temporary path while walking over water.", "Crouch to enter water; cannot breathe underwater.", 0);
        register("titan", "Titan", Rarity.EPIC, PowerType.PASSIVE, "Gain 6 hearts, Resistance I, and exceptional stability.", "Permanent Slowness I.", 0);
        register("shadowstep", "Shadowstep", Rarity.EPIC, PowerType.ACTIVE, "Become invisible for 5 seconds.", "Attacking still reveals your intent.", 45);
        register("stormdash", "Stormdash", Rarity.EPIC, PowerType.ACTIVE, "Dash forward and knock hostile mobs away.", "Reduced force against players.", 30);

        // Cooldowns are in seconds: 86_400 is 24 hours and 600 is 10 minutes, matching the
        // limitation texts.
        register("phoenix", "Phoenix", Rarity.LEGENDARY, PowerType.PASSIVE, "Survive lethal damage and recover with protective effects.", "Can trigger only once every 24 hours.", 86_400);
        register("voidwalker", "Voidwalker", Rarity.LEGENDARY, PowerType.ACTIVE, "Teleport safely up to 24 blocks toward your gaze.", "Cannot activate during combat.", 60);
        register("timekeeper", "Timekeeper", Rarity.LEGENDARY, PowerType.ACTIVE, "Freeze nearby hostile mobs for 4 seconds.", "Does not freeze players or the world.", 180);

        register("seraph", "Seraph", Rarity.MYTHIC, PowerType.ACTIVE, "Gain survival flight for 30 seconds.", "Cannot activate during combat; 10-minute cooldown.", 600);
        register("chronos", "Chronos", Rarity.MYTHIC, PowerType.ACTIVE, "Return to your position and condition from about 5 seconds ago.", "Cannot reverse death or dimension travel.", 300);
        register("worldbreaker", "Worldbreaker", Rarity.MYTHIC, PowerType.ACTIVE, "Gain Strength II, Resistance I, and Speed II for 15 seconds.", "10-minute cooldown; Strength is reduced in PvP.", 600);
    }

    private PowerRegistry() {
    }

    private static void register(
            String id,
            String displayName,
            Rarity rarity,
            PowerType type,
            String description,
            String limitation,
            int cooldownSeconds) {
        // putIfAbsent keeps the first entry and returns it on a clash; because this runs during
        // class initialization, a repeated id surfaces as an ExceptionInInitializerError on the
        // first use of PowerRegistry.
        if (POWERS.putIfAbsent(id, new Power(id, displayName, rarity, type, description, limitation, cooldownSeconds)) != null) {
            throw new IllegalStateException("Duplicate power id: " + id);
        }
    }

    public static Optional<Power> find(String id) {
        // Lookup ignores case through the lowercase conversion; an unknown id gives an empty
        // Optional, while a null id throws NullPointerException instead.
        return Optional.ofNullable(POWERS.get(id.toLowerCase(Locale.ROOT)));
    }

    public static Collection<Power> all() {
        // Read-only view over the live map values, in registration order.
        return Collections.unmodifiableCollection(POWERS.values());
    }

    public static List<Power> byRarity(Rarity rarity) {
        // Builds a fresh mutable list on each call, so callers such as GachaService may filter or
        // replace it without touching the registry; a rarity with no entries yields an empty list.
        List<Power> result = new ArrayList<>();
        for (Power power : POWERS.values()) {
            if (power.rarity() == rarity) {
                result.add(power);
            }
        }
        return result;
    }
}
