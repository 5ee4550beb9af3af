/*
 * Drives GachaService with a generator that returns one fixed number, so each roll can be traced
 * by hand. The tests cover how a draw walks the weight table in rarity order, when each pity
 * guarantee fires and which one wins, that a guarantee overrides the weights, and how a hit
 * updates the pity counters and the total spin count.
 */
package dev.alnolix.wheelofgifts.gift;

import static org.junit.jupiter.api.Assertions.assertEquals;

import dev.alnolix.wheelofgifts.config.ModConfig;
import dev.alnolix.wheelofgifts.data.PlayerGiftData;

import java.util.List;
import java.util.Map;
import java.util.random.RandomGenerator;

import org.junit.jupiter.api.Test;

class GachaServiceTest {
    /** Draws the same number every time, within the bound asked for. */
    private static GachaService drawing(int value) {
        return new GachaService(new RandomGenerator() {
            @Override
            public long nextLong() {
                return value;
            }

            @Override
            public int nextInt(int bound) {
                return value % bound;
            }
        });
    }

    /**
     * Replaces only the weight table of a default config, leaving the pity thresholds at their
     * defaults.
     */
    private static ModConfig weights(Map<String, Integer> weights) {
        ModConfig config = new ModConfig();
        config.rarityWeights = weights;
        return config;
    }

    @Test
    void theDrawWalksTheWeightsInRarityOrder() {
        ModConfig config = weights(Map.of("basic", 60, "classic", 30, "advanced", 10));
        // Traced with a total of 100: 59 falls in basic's 0 to 59, 60 starts classic's 60 to 89,
        // and 99 ends advanced's 90 to 99.
        assertEquals(List.of(Rarity.BASIC, Rarity.CLASSIC, Rarity.ADVANCED), List.of(59, 60, 99).stream()
                .map(draw -> drawing(draw).roll(new PlayerGiftData(), config).power().rarity()).toList());
    }

    @Test
    void pityFiresOneSpinEarlyAndTheHighestDueWins() {
        ModConfig config = new ModConfig();
        PlayerGiftData data = new PlayerGiftData();
        data.spinsSinceEpic = 23;
        // With the default thresholds, 23 spins since Epic is one short and 24 triggers Epic pity.
        assertEquals(RollResult.Guarantee.NONE, GachaService.determineGuarantee(data, config));
        data.spinsSinceEpic = 24;
        assertEquals(RollResult.Guarantee.EPIC_PITY, GachaService.determineGuarantee(data, config));
        // Once Legendary and then Mythic pity are also due, the highest guarantee is the one
        // returned.
        data.spinsSinceLegendary = 99;
        assertEquals(RollResult.Guarantee.LEGENDARY_PITY, GachaService.determineGuarantee(data, config));
        data.spinsSinceMythic = 249;
        assertEquals(RollResult.Guarantee.MYTHIC_PITY, GachaService.determineGuarantee(data, config));
    }

    @Test
    void aGuaranteeAboveEveryPositiveWeightStillGivesItsRarity() {
        PlayerGiftData data = new PlayerGiftData();
        data.spinsSinceEpic = 24;
        // Only basic has weight, yet the due Epic pity still yields an Epic gift and reports
        // EPIC_PITY.
        RollResult result = drawing(0).roll(data, weights(Map.of("basic", 1)));
        assertEquals(Rarity.EPIC, result.power().rarity());
        assertEquals(RollResult.Guarantee.EPIC_PITY, result.guarantee());
    }

    @Test
    void aHitResetsItsCounterAndTheLowerOnesAndPityPrefersUnownedGifts() {
        PlayerGiftData data = new PlayerGiftData();
        data.spinsSinceEpic = 10;
        data.spinsSinceLegendary = 50;
        data.spinsSinceMythic = 249;
        data.unlockedPowers.addAll(List.of("seraph", "chronos"));
        // Mythic pity is due and seraph and chronos are owned, so a draw of 0 picks worldbreaker,
        // the one not yet owned.
        assertEquals("worldbreaker", drawing(0).roll(data, new ModConfig()).power().id());
        // The Mythic hit zeroes all three counters, lower ones included, and counts one total
        // spin.
        assertEquals(List.of(0, 0, 0, 1L), List.of(data.spinsSinceEpic, data.spinsSinceLegendary, data.spinsSinceMythic, data.totalSpins));
        // A Basic roll then raises each counter by one.
        drawing(0).roll(data, weights(Map.of("basic", 1)));
        assertEquals(List.of(1, 1, 1), List.of(data.spinsSinceEpic, data.spinsSinceLegendary, data.spinsSinceMythic));
    }
}
