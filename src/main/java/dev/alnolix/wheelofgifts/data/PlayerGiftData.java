/*
 * One player's saved Gift record: the spin bank, essence, owned and equipped powers, pity
 * counters, per-power ready times and pending spin state. Gson fills the fields from the store
 * file, and normalize then replaces nulls and clamps negative counters to zero. accrueDailySpins
 * turns the whole days elapsed since the last grant into spins, limited by the bank cap. The other
 * methods track owned powers, turn duplicates into essence and record when each power becomes
 * ready.
 */
package dev.alnolix.wheelofgifts.data;

import dev.alnolix.wheelofgifts.config.ModConfig;
import dev.alnolix.wheelofgifts.gift.Power;

import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

public final class PlayerGiftData {
    public String lastKnownName = "";
    public int spins;
    public int essence;
    public Set<String> unlockedPowers = new LinkedHashSet<>();
    public String equippedPower = "";
    public String lastDailyDate = "";
    public int spinsSinceEpic;
    public int spinsSinceLegendary;
    public int spinsSinceMythic;
    public long lastEquipAt;
    /**
     * Keyed by power id. An absent entry reads as 0 through readyAt.
     */
    public Map<String, Long> readyAtByPower = new HashMap<>();
    public String pendingPower = "";
    public String pendingGuarantee = "";
    public long pendingRevealAt;
    public String latestRolledPower = "";
    public long latestRollEquipUntil;
    public long combatTaggedUntil;
    public long totalSpins;

    /**
     * Returns true whenever a field changed, so the caller knows to mark the store dirty. An empty
     * date grants one day's spins. An unparseable date is treated as yesterday, which also grants
     * one day.
     */
    public boolean accrueDailySpins(ModConfig config, LocalDate today) {
        if (lastDailyDate == null || lastDailyDate.isBlank()) {
            spins = Math.min(config.spinBankCap, spins + config.dailySpins);
            lastDailyDate = today.toString();
            return true;
        }
        LocalDate previous;
        try {
            previous = LocalDate.parse(lastDailyDate);
        } catch (RuntimeException ignored) {
            previous = today.minusDays(1);
        }
        long elapsedDays = ChronoUnit.DAYS.between(previous, today);
        // Zero elapsed days means spins were already granted today, so nothing changes.
        if (elapsedDays <= 0) {
            // A stored date in the future is reset to today without granting spins
            if (elapsedDays < 0) {
                lastDailyDate = today.toString();
                return true;
            }
            return false;
        }
        // Uses long arithmetic so that a long gap times dailySpins cannot overflow an int. The
        // cast back is in range because the result is at most spinBankCap. For example, with 4
        // spins, dailySpins 5, cap 35 and three days elapsed, earned is 15 and spins becomes 19. A
        // bank already above the cap is cut down to the cap.
        long earned = elapsedDays * config.dailySpins;
        spins = (int) Math.min(config.spinBankCap, spins + earned);
        lastDailyDate = today.toString();
        return true;
    }

    public boolean owns(String powerId) {
        return unlockedPowers != null && unlockedPowers.contains(powerId);
    }

    /**
     * Returns 0 for a newly unlocked power and otherwise the rarity's duplicate essence, which is
     * added to the balance. unlockedPowers must not be null, which normalize ensures.
     */
    public int unlockOrConvertDuplicate(Power power) {
        if (unlockedPowers.add(power.id())) {
            return 0;
        }
        int gained = power.rarity().duplicateEssence();
        essence += gained;
        return gained;
    }

    /**
     * Creates the map if it is null, because Gson can leave it null. A power with no entry reads
     * as 0.
     */
    public long readyAt(String powerId) {
        if (readyAtByPower == null) {
            readyAtByPower = new HashMap<>();
        }
        return readyAtByPower.getOrDefault(powerId, 0L);
    }

    public void setReadyAt(String powerId, long epochMillis) {
        if (readyAtByPower == null) {
            readyAtByPower = new HashMap<>();
        }
        readyAtByPower.put(powerId, epochMillis);
    }

    /**
     * Replaces nulls read from JSON with empty values and clamps the counters to zero or more.
     * GiftDataStore calls it after loading and on every lookup by id.
     */
    public void normalize() {
        if (lastKnownName == null) lastKnownName = "";
        if (unlockedPowers == null) unlockedPowers = new LinkedHashSet<>();
        if (equippedPower == null) equippedPower = "";
        if (lastDailyDate == null) lastDailyDate = "";
        if (readyAtByPower == null) readyAtByPower = new HashMap<>();
        if (pendingPower == null) pendingPower = "";
        if (pendingGuarantee == null) pendingGuarantee = "";
        if (latestRolledPower == null) latestRolledPower = "";
        spins = Math.max(0, spins);
        essence = Math.max(0, essence);
        spinsSinceEpic = Math.max(0, spinsSinceEpic);
        spinsSinceLegendary = Math.max(0, spinsSinceLegendary);
        spinsSinceMythic = Math.max(0, spinsSinceMythic);
        totalSpins = Math.max(0, totalSpins);
    }
}
