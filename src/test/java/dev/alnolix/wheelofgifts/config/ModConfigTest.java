/*
 * Each test writes JSON text into the mod's config file inside a fixed test game folder, points
 * FabricLoader at that folder and checks what ModConfig.load makes of it. The checks cover
 * clamping, lower bounds taken from other fields, defaults for broken text that is then left on
 * disk as written, weight fallbacks and the zone fallback.
 */
package dev.alnolix.wheelofgifts.config;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.ZoneId;
import java.util.List;

import net.fabricmc.loader.api.FabricLoader;

import org.junit.jupiter.api.Test;

class ModConfigTest {
    private static final Path GAME = Path.of("target", "games", "config-rules");
    private static final Path FILE = GAME.resolve("config/wheel-of-gifts.json");

    /**
     * setGameDir comes first so that ModConfig.load reads from this folder; every call overwrites
     * the same file, so each test writes its own text before loading.
     */
    private static ModConfig load(String json) throws IOException {
        FabricLoader.getInstance().setGameDir(GAME);
        Files.createDirectories(FILE.getParent());
        Files.writeString(FILE, json);
        return ModConfig.load();
    }

    @Test
    void valuesAreClampedAndLowerBoundsFollowTheFieldsTheyDependOn() throws IOException {
        ModConfig config = load("{\"dailySpins\": 40, \"spinBankCap\": 35, \"epicPity\": 300, \"legendaryPity\": 100,"
                + " \"mythicPity\": 250, \"soloWhisperMinMinutes\": 30, \"soloWhisperMaxMinutes\": 5, \"spinAnimationTicks\": 999,"
                + " \"shrineUseDistance\": 0}");
        // Traced: spinBankCap 35 rises to dailySpins 40; legendaryPity 100 and mythicPity 250 rise
        // to epicPity 300; soloWhisperMaxMinutes 5 rises to the minimum 30; spinAnimationTicks 999
        // is clamped to 200; shrineUseDistance 0 is raised to 1.
        assertEquals(List.of(40, 40, 300, 300, 300, 30, 200, 1), List.of(config.dailySpins, config.spinBankCap, config.epicPity,
                config.legendaryPity, config.mythicPity, config.soloWhisperMaxMinutes, config.spinAnimationTicks, config.shrineUseDistance));
    }

    @Test
    void aNullEmptyOrUnreadableFileGivesTheDefaultsAndIsLeftAsItWas() throws IOException {
        // Literal null, an empty file and cut-off JSON each give the default 5 daily spins, and
        // the file still holds exactly the text written.
        for (String broken : List.of("null", "", "{\"dailySpins\": ")) {
            assertEquals(5, load(broken).dailySpins);
            assertEquals(broken, Files.readString(FILE));
        }
    }

    @Test
    void weightsFallBackWhenNoneIsPositiveAndNullOrNegativeEntriesBecomeZero() throws IOException {
        // No weight is positive (-5 and 0), so the default table applies, where basic weighs 4500.
        assertEquals(4500, load("{\"rarityWeights\": {\"basic\": -5, \"epic\": 0}}").weightFor("basic"));
        // Here epic is positive, so the given map is kept: null and negative entries become 0, an
        // absent rarity such as mythic weighs 0, and dailySpins is still read normally.
        ModConfig config = load("{\"dailySpins\": 7, \"rarityWeights\": {\"basic\": null, \"classic\": -3, \"epic\": 10}}");
        assertEquals(List.of(7, 0, 0, 10, 0), List.of(config.dailySpins, config.weightFor("basic"), config.weightFor("classic"),
                config.weightFor("epic"), config.weightFor("mythic")));
    }

    @Test
    void anUnknownZoneFallsBackToJakartaAndMissingListsBecomeEmpty() throws IOException {
        ModConfig config = load("{\"timezone\": \"Mars/Olympus\", \"soloQuotes\": null}");
        assertEquals(ZoneId.of("Asia/Jakarta"), config.zoneId());
        assertEquals(List.of(), config.soloQuotes);
    }
}
