/*
 * Performs one gift spin for a player: pity counters in the data decide a minimum rarity, a
 * weighted draw picks a rarity at or above it, and a power of that rarity is chosen uniformly from
 * PowerRegistry. roll changes the passed data in place, so each call counts as one spin.
 */
package dev.alnolix.wheelofgifts.gift;

import dev.alnolix.wheelofgifts.config.ModConfig;
import dev.alnolix.wheelofgifts.data.PlayerGiftData;

import java.util.ArrayList;
import java.util.List;
import java.util.random.RandomGenerator;

public final class GachaService {
    private final RandomGenerator random;

    public GachaService(RandomGenerator random) {
        this.random = random;
    }

    public RollResult roll(PlayerGiftData data, ModConfig config) {
        RollResult.Guarantee guarantee = determineGuarantee(data, config);
        Rarity minimum = switch (guarantee) {
            case MYTHIC_PITY -> Rarity.MYTHIC;
            case LEGENDARY_PITY -> Rarity.LEGENDARY;
            case EPIC_PITY -> Rarity.EPIC;
            case NONE -> Rarity.BASIC;
        };

        Rarity rolled = rollRarity(config, minimum);
        List<Power> candidates = PowerRegistry.byRarity(rolled);
        // Pity rolls prefer powers the player does not own yet
        if (guarantee != RollResult.Guarantee.NONE) {
            List<Power> unowned = candidates.stream()
                    .filter(candidate -> !data.owns(candidate.id()))
                    .toList();
            if (!unowned.isEmpty()) {
                candidates = unowned;
            }
        }

        // nextInt throws on a bound of zero, so the rolled rarity needs at least one registered
        // power.
        Power power = candidates.get(random.nextInt(candidates.size()));
        data.totalSpins += 1;
        // All counters grow first and are then zeroed for each tier the roll reached: a mythic
        // result zeroes all three, an epic one only spinsSinceEpic.
        data.spinsSinceEpic++;
        data.spinsSinceLegendary++;
        data.spinsSinceMythic++;
        if (rolled.atLeast(Rarity.EPIC)) {
            data.spinsSinceEpic = 0;
        }
        if (rolled.atLeast(Rarity.LEGENDARY)) {
            data.spinsSinceLegendary = 0;
        }
        if (rolled.atLeast(Rarity.MYTHIC)) {
            data.spinsSinceMythic = 0;
        }

        return new RollResult(power, guarantee);
    }

    public static RollResult.Guarantee determineGuarantee(PlayerGiftData data, ModConfig config) {
        // The highest tier is checked first, so mythic wins when several are due. With epicPity
        // 10, nine spins without an epic leave spinsSinceEpic at 9, so the tenth spin is
        // guaranteed.
        if (data.spinsSinceMythic >= config.mythicPity - 1) {
            return RollResult.Guarantee.MYTHIC_PITY;
        }
        if (data.spinsSinceLegendary >= config.legendaryPity - 1) {
            return RollResult.Guarantee.LEGENDARY_PITY;
        }
        if (data.spinsSinceEpic >= config.epicPity - 1) {
            return RollResult.Guarantee.EPIC_PITY;
        }
        return RollResult.Guarantee.NONE;
    }

    // Weighted pick among rarities at or above the minimum that have a positive weight
    Rarity rollRarity(ModConfig config, Rarity minimum) {
        List<Rarity> eligible = new ArrayList<>();
        int total = 0;
        for (Rarity rarity : Rarity.values()) {
            if (!rarity.atLeast(minimum)) {
                continue;
            }
            int weight = config.weightFor(rarity.id());
            if (weight > 0) {
                eligible.add(rarity);
                total += weight;
            }
        }
        if (eligible.isEmpty()) {
            return minimum;
        }

        // With minimum EPIC and weights epic 8, legendary 2 and mythic 0, total is 10; draws 0 to
        // 7 give EPIC and 8 to 9 give LEGENDARY. The empty check above keeps nextInt from getting
        // a bound of zero.
        int draw = random.nextInt(total);
        for (Rarity rarity : eligible) {
            draw -= config.weightFor(rarity.id());
            if (draw < 0) {
                return rarity;
            }
        }
        return eligible.getLast();
    }
}
