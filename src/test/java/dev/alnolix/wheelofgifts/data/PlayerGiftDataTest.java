/*
 * Checks PlayerGiftData's daily refill and duplicate handling against a fixed date and a default
 * ModConfig, so no clock or file is involved. In these cases accrueDailySpins returns true when it
 * moves the stored date, and adds the default 5 spins for each elapsed day, up to the cap of 35.
 */
package dev.alnolix.wheelofgifts.data;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.alnolix.wheelofgifts.config.ModConfig;
import dev.alnolix.wheelofgifts.gift.Power;
import dev.alnolix.wheelofgifts.gift.PowerRegistry;

import java.time.LocalDate;

import org.junit.jupiter.api.Test;

class PlayerGiftDataTest {
    private static final LocalDate TODAY = LocalDate.of(2026, 12, 17);
    private final ModConfig config = new ModConfig();
    private final PlayerGiftData data = new PlayerGiftData();

    @Test
    void aFirstDayGrantsOneDaysSpinsAndTheSameDayNothingMore() {
        // With no stored date the first call grants one day's 5 and returns true; the same date
        // again returns false and adds nothing.
        assertTrue(data.accrueDailySpins(config, TODAY));
        assertFalse(data.accrueDailySpins(config, TODAY));
        assertEquals(5, data.spins);
    }

    @Test
    void eachMissedDayAddsItsSpinsUpToTheCap() {
        data.spins = 10;
        data.lastDailyDate = TODAY.minusDays(3).toString();
        data.accrueDailySpins(config, TODAY);
        // Traced: 10 stored plus 3 days times 5 gives 25, under the cap.
        assertEquals(25, data.spins);
        // A billion missed days would mean 5,000,000,000 spins, past int range, yet the result is
        // the cap 35 and the date moves to today.
        data.lastDailyDate = TODAY.minusDays(1_000_000_000L).toString();
        data.accrueDailySpins(config, TODAY);
        assertEquals(35, data.spins);
        assertEquals(TODAY.toString(), data.lastDailyDate);
    }

    @Test
    void aFutureDateIsResetWithoutSpinsAndAnUnreadableOneCountsAsYesterday() {
        // A date 4 days ahead counts as a change but adds no spins; it is only set back to today.
        data.lastDailyDate = TODAY.plusDays(4).toString();
        assertTrue(data.accrueDailySpins(config, TODAY));
        assertEquals(0, data.spins);
        assertEquals(TODAY.toString(), data.lastDailyDate);
        // An unparsable date counts as yesterday, so one day's 5 is added.
        data.lastDailyDate = "soon";
        data.accrueDailySpins(config, TODAY);
        assertEquals(5, data.spins);
    }

    @Test
    void aDuplicateBecomesItsRaritysEssence() {
        Power titan = PowerRegistry.find("titan").orElseThrow();
        // The first unlock returns 0 essence; a second of the same gift returns 15 and adds it to
        // essence.
        assertEquals(0, data.unlockOrConvertDuplicate(titan));
        assertEquals(15, data.unlockOrConvertDuplicate(titan));
        assertEquals(15, data.essence);
    }
}
