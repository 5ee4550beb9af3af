/*
 * Holds the mod's tunable settings as public fields that Gson reads from and writes to
 * wheel-of-gifts.json in the Fabric config directory. Gson builds the object through the implicit
 * no-argument constructor, so any key missing from the file keeps its initializer value. load
 * writes a defaults file when none exists. Otherwise it parses the file and runs validate, which
 * clamps numbers into range and replaces null collections. Any failure yields freshly validated
 * defaults and leaves the file untouched. write replaces the file through a temporary sibling.
 */
package dev.alnolix.wheelofgifts.config;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import dev.alnolix.wheelofgifts.WheelOfGiftsMod;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.time.DateTimeException;
import java.time.ZoneId;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.fabricmc.loader.api.FabricLoader;

public final class ModConfig {
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    public String timezone = "Asia/Jakarta";
    public int dailySpins = 5;
    public int spinBankCap = 35;
    public int spinAnimationTicks = 60;
    public int equipCooldownMinutes = 15;
    public int combatTagSeconds = 15;
    public boolean requireShrineToSpin = false;
    public boolean requireShrineToEquip = false;
    public int shrineUseDistance = 8;
    public int boughtSpinEssenceCost = 50;
    public int epicChoiceEssenceCost = 250;
    public int legendaryChoiceEssenceCost = 1000;
    public int epicPity = 25;
    public int legendaryPity = 100;
    public int mythicPity = 250;
    public boolean announceLegendary = true;
    public boolean announceMythic = true;
    public boolean reduceOffensivePowersInPvp = true;
    public boolean enableSoloWhispers = true;
    public int soloWhisperMinMinutes = 12;
    public int soloWhisperMaxMinutes = 20;

    /**
     * Looked up by rarity id through weightFor. The default values add up to 10000, for example
     * basic 4500, which is 45 percent of the total.
     */
    public Map<String, Integer> rarityWeights = defaultWeights();
    /**
     * When the JSON contains this key, Gson supplies its own list in place of this one, and a JSON
     * null is turned into an empty list by validate.
     */
    public List<String> soloQuotes = List.of(
        "Every great world began with one player placing the first block.",
        "Quiet servers are where the biggest ideas are built.",
        "The world may be quiet, but it remembers everything you build.",
        "Light the path today; another player may follow it tomorrow.",
        "Take your time. Even mountains are built one block at a time."
    );
    public List<String> soloTips = List.of(
        "Tip: type /gift status to see your spins, essence, equipped Gift, and cooldown.",
        "Tip: duplicate Gifts become Essence instead of being wasted.",
        "Tip: crouch to enter water while Wavewalker is equipped.",
        "Tip: use /gift use to activate a Gift with an active ability.",
        "Tip: /gift pity shows exactly how close you are to a guaranteed rare Gift."
    );
    public List<String> soloMissions = List.of(
        "Mini-mission: improve one unfinished corner of the community area.",
        "Mini-mission: leave a useful gift for the next player who joins.",
        "Mini-mission: return home with one item you have never collected before.",
        "Mini-mission: build a safe resting place for travelers.",
        "Mini-mission: name one animal and give it a proper home."
    );

    public static ModConfig load() {
        Path path = configPath();
        try {
            Files.createDirectories(path.getParent());
            if (!Files.exists(path)) {
                ModConfig defaults = new ModConfig();
                defaults.validate();
                // Creates the file so it can be edited. If this write throws, the catch below
                // still returns validated defaults.
                write(defaults);
                return defaults;
            }
            ModConfig loaded = GSON.fromJson(Files.readString(path), ModConfig.class);
            // Gson returns null for empty file content. Throwing here routes that case into the
            // defaults fallback.
            if (loaded == null) {
                throw new IOException("Configuration file contained null JSON");
            }
            loaded.validate();
            return loaded;
        } catch (Exception exception) {
            WheelOfGiftsMod.LOGGER.error("Could not load {}. Safe defaults will be used.", path, exception);
            ModConfig defaults = new ModConfig();
            defaults.validate();
            return defaults;
        }
    }

    public static void write(ModConfig config) throws IOException {
        Path path = configPath();
        Files.createDirectories(path.getParent());
        // For the default name the temporary file is wheel-of-gifts.json.tmp in the same
        // directory, which keeps the move on one file system.
        Path temporary = path.resolveSibling(path.getFileName() + ".tmp");
        Files.writeString(temporary, GSON.toJson(config));
        try {
            Files.move(temporary, path, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
        } catch (IOException ignored) {
            // Fall back to a plain replace where atomic moves are unsupported
            Files.move(temporary, path, StandardCopyOption.REPLACE_EXISTING);
        }
    }

    private static Path configPath() {
        return FabricLoader.getInstance().getConfigDir().resolve("wheel-of-gifts.json");
    }

    /**
     * An unknown zone name falls back to Asia/Jakarta instead of throwing.
     */
    public ZoneId zoneId() {
        try {
            return ZoneId.of(timezone);
        } catch (DateTimeException ignored) {
            return ZoneId.of("Asia/Jakarta");
        }
    }

    /**
     * Rarities with no entry get weight 0.
     */
    public int weightFor(String rarityId) {
        return rarityWeights.getOrDefault(rarityId, 0);
    }

    private void validate() {
        // dailySpins is clamped first because it is the lower bound for spinBankCap. For example,
        // dailySpins 10 with spinBankCap 5 gives spinBankCap 10, so one day's grant always fits in
        // the bank.
        dailySpins = clamp(dailySpins, 1, 100);
        spinBankCap = clamp(spinBankCap, dailySpins, 1000);
        spinAnimationTicks = clamp(spinAnimationTicks, 0, 200);
        equipCooldownMinutes = clamp(equipCooldownMinutes, 0, 24 * 60);
        combatTagSeconds = clamp(combatTagSeconds, 0, 300);
        shrineUseDistance = clamp(shrineUseDistance, 1, 32);
        boughtSpinEssenceCost = clamp(boughtSpinEssenceCost, 1, 1_000_000);
        epicChoiceEssenceCost = clamp(epicChoiceEssenceCost, 1, 1_000_000);
        legendaryChoiceEssenceCost = clamp(legendaryChoiceEssenceCost, 1, 1_000_000);
        // The pity thresholds are chained so that epic ≤ legendary ≤ mythic. For example, epicPity
        // 300 with legendaryPity 100 raises legendaryPity to 300, and mythicPity to at least 300.
        epicPity = clamp(epicPity, 1, 10_000);
        legendaryPity = clamp(legendaryPity, epicPity, 100_000);
        mythicPity = clamp(mythicPity, legendaryPity, 1_000_000);
        soloWhisperMinMinutes = clamp(soloWhisperMinMinutes, 1, 1440);
        // The maximum is raised to the minimum when it is lower, so the whisper interval range is
        // never inverted.
        soloWhisperMaxMinutes = clamp(soloWhisperMaxMinutes, soloWhisperMinMinutes, 1440);
        // Null values count as 0 in the sum. A map such as {a: -10, b: 5} sums to -5 and is
        // replaced by defaults. A map such as {basic: 5, epic: -3} sums to 2 and is kept, and the
        // next step turns epic into 0.
        if (rarityWeights == null || rarityWeights.values().stream().mapToInt(value -> value == null ? 0 : value).sum() <= 0) {
            rarityWeights = defaultWeights();
        }
        // Needs a mutable map. Both defaultWeights and the map Gson builds are mutable.
        rarityWeights.replaceAll((key, value) -> value == null ? 0 : Math.max(0, value));
        if (soloQuotes == null) soloQuotes = List.of();
        if (soloTips == null) soloTips = List.of();
        if (soloMissions == null) soloMissions = List.of();
        // Called only for its side effect. An unknown zone is absorbed by zoneId's fallback, but a
        // null timezone throws here, and load then returns defaults for the whole file.
        zoneId();
    }

    private static Map<String, Integer> defaultWeights() {
        Map<String, Integer> result = new LinkedHashMap<>();
        result.put("basic", 4500);
        result.put("classic", 3200);
        result.put("advanced", 1700);
        result.put("epic", 500);
        result.put("legendary", 80);
        result.put("mythic", 20);
        return result;
    }

    /**
     * Math.max is applied last, so the minimum wins when the minimum is greater than the maximum.
     */
    private static int clamp(int value, int minimum, int maximum) {
        return Math.max(minimum, Math.min(maximum, value));
    }
}
