/*
 * Each test builds a game folder with Console.game, passing a name, an optional config JSON and
 * optional stored player data, then opens a Console on it, types lines as players and checks the
 * printed lines or the stored player record read back with player. Tests that wait for a reveal
 * use QUICK so the result arrives while the test waits. The resume test uses 100 ticks instead, so
 * the spin is still pending across a leave and a restart. Dates are taken in Asia/Jakarta, the
 * zone the refill message names.
 */
package dev.alnolix.wheelofgifts;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;

import java.nio.file.Path;
import java.time.LocalDate;
import java.time.ZoneId;

import org.junit.jupiter.api.Test;

/** Daily spins, the wheel and its reveal, run as a user runs them: typed at the console host. */
class SpinJobsTest {
    /**
     * Config override that shortens the spin animation to 10 ticks, given as the config argument
     * of Console.game.
     */
    private static final String QUICK = "{\"spinAnimationTicks\": 10}";

    @Test
    void aNewDayInTheConfiguredZoneAddsTheDailySpins() throws Exception {
        // Yesterday in the configured zone rather than the host's, so exactly one day's refill is
        // due whatever zone the test machine runs in.
        String yesterday = LocalDate.now(ZoneId.of("Asia/Jakarta")).minusDays(1).toString();
        try (Console console = new Console(Console.game("daily", null, Console.steve("\"spins\": 2, \"lastDailyDate\": \"" + yesterday + "\"")))) {
            // Traced: the stored 2 spins plus one day's default 5 give 7, under the bank cap of
            // 35.
            assertTrue(console.all("join Steve", "Steve /gift status").contains("[Steve] Spins: 7/35"));
        }
    }

    @Test
    void aSpinFlashesRaritiesThenRevealsAndKeepsTheNewGift() throws Exception {
        try (Console console = new Console(Console.game("spin", QUICK, null))) {
            console.type("join Steve", "Steve /gift spin");
            // A player with no stored data gets the day's 5 spins on join, so spending one leaves
            // 4.
            console.expect("[Steve] [Wheel of Gifts] The Wheel of Gifts begins to turn… 4 spins remaining.");
            console.expect("[Steve action bar] ✦ ");
            String unlocked = console.expect("New Gift unlocked. Use /gift equip ");
            // The gift id sits between "equip " and " within" in the unlock line; 6 is the length
            // of "equip ".
            String id = unlocked.substring(unlocked.indexOf("equip ") + 6, unlocked.indexOf(" within"));
            JsonObject steve = console.player("Steve");
            // After the reveal the spent spin stays spent, the id is the first unlocked gift, and
            // pendingPower is cleared to an empty string.
            assertEquals(4, steve.get("spins").getAsInt());
            assertEquals(id, steve.getAsJsonArray("unlockedPowers").get(0).getAsString());
            assertEquals("", steve.get("pendingPower").getAsString());
        }
    }

    @Test
    void spinsAreRefusedWhileOneIsPendingAndWithNoneLeft() throws Exception {
        String today = LocalDate.now(ZoneId.of("Asia/Jakarta")).toString();
        // Alex's stored refill date is already today, so joining adds nothing and Alex stays at 0
        // spins.
        String data = "{\"players\": {\"" + Console.id("Alex") + "\": {\"spins\": 0, \"lastDailyDate\": \"" + today + "\"}}}";
        try (Console console = new Console(Console.game("spin-refused", null, data))) {
            // Without the QUICK override the first spin is still pending when Steve types the
            // second one.
            String shown = console.all("join Steve", "join Alex", "Steve /gift spin", "Steve /gift spin", "Alex /gift spin");
            assertTrue(shown.contains("[Steve] [Wheel of Gifts] Your wheel is already spinning."), shown);
            assertTrue(shown.contains("[Alex] [Wheel of Gifts] You have no spins left. Your next daily refill follows Asia/Jakarta time."), shown);
            // Only the first spin was spent: 5 on join minus 1 gives 4, so the refused spin cost
            // nothing.
            assertEquals(4, console.player("Steve").get("spins").getAsInt());
        }
    }

    @Test
    void mythicPityPrefersUnownedGiftsElseConvertsTheDuplicateAndIsAnnounced() throws Exception {
        // 249 spins since Mythic puts the next spin on Mythic pity, and with the three listed
        // gifts already owned the pity pick comes out a duplicate.
        String data = Console.steve("\"spinsSinceMythic\": 249, \"spinsSinceEpic\": 7, \"unlockedPowers\": [\"seraph\", \"chronos\", \"worldbreaker\"]");
        try (Console console = new Console(Console.game("spin-pity", QUICK, data))) {
            console.type("join Steve", "Steve /gift spin");
            console.expect("[Steve] Guaranteed by Mythic pity.");
            // No essence was stored, so the 200 from the duplicate is also the total.
            console.expect("[Steve] [Wheel of Gifts] Duplicate converted into 200 Essence. Total: 200.");
            // A Mythic hit is announced to every player, not only to Steve.
            console.expect("[all] ✦ Steve awakened ");
            JsonObject steve = console.player("Steve");
            // The Mythic hit resets the lower counters too, so the 7 spins since Epic drop to 0,
            // and the duplicate adds no fourth owned gift.
            assertEquals(0, steve.get("spinsSinceEpic").getAsInt());
            assertEquals(3, steve.getAsJsonArray("unlockedPowers").size());
        }
    }

    @Test
    void aPendingSpinResumesAfterLeavingAndRestarting() throws Exception {
        // 100 ticks keeps the spin pending across the leave and the restart below.
        Path game = Console.game("spin-resume", "{\"spinAnimationTicks\": 100}", null);
        try (Console console = new Console(game)) {
            console.run("join Steve", "Steve /gift spin");
            // Rejoining while the spin is pending resumes it rather than dropping it.
            console.type("leave Steve", "join Steve");
            console.expect("[Steve] [Wheel of Gifts] Your unfinished wheel spin is resuming.");
            console.stop();
        }
        // A second Console on the same game folder reads back the pending spin left by the first,
        // and this time the test waits for the reveal.
        try (Console console = new Console(game)) {
            console.type("join Steve");
            console.expect("[Steve] [Wheel of Gifts] Your unfinished wheel spin is resuming.");
            console.expect("New Gift unlocked.");
            // Only one spin was spent across both sessions: 5 minus 1.
            assertEquals(4, console.player("Steve").get("spins").getAsInt());
        }
    }

    @Test
    void onJoinAnOverdueSpinIsRevealedAndAnUnknownOneRefunded() throws Exception {
        // A reveal time of 1 is long past, so both pending spins are due on join; Alex's pending
        // id names no gift.
        String data = "{\"players\": {\"" + Console.id("Steve") + "\": {\"pendingPower\": \"titan\", \"pendingRevealAt\": 1},"
                + " \"" + Console.id("Alex") + "\": {\"spins\": 3, \"pendingPower\": \"unknown\", \"pendingRevealAt\": 1}}}";
        try (Console console = new Console(Console.game("spin-overdue", null, data))) {
            String shown = console.all("join Steve", "join Alex", "Alex /gift status");
            assertTrue(shown.contains("[Steve] ✦ EPIC ✦ Titan"), shown);
            assertTrue(shown.contains("[Alex] [Wheel of Gifts] The spin result was invalid, so your spin was refunded."), shown);
            // Traced: Alex's stored 3, plus the refunded 1, plus 5 for a first refill with no
            // stored date, make 9.
            assertTrue(shown.contains("[Alex] Spins: 9/35"), shown);
        }
    }

    @Test
    void usingAShrineBlockStartsASpinAndAnyOtherBlockPasses() throws Exception {
        try (Console console = new Console(Console.game("shrine-use", "{\"enableSoloWhispers\": false}", null))) {
            // Steve stands at 0.5 64 0.5 and, as an operator, marks a shrine; the checks below
            // show the marked block is 0 63 0.
            console.run("join Steve", "op Steve", "tp Steve 0.5 64 0.5 0 90", "Steve /giftadmin shrine set");
            // Using the neighbouring block 1 63 0 prints nothing at all, so that use passes
            // through untouched.
            assertEquals(java.util.List.of(), console.run("use Steve 1 63 0"));
            // Using the shrine block itself starts a spin, just as the spin command does.
            assertTrue(console.all("use Steve 0 63 0").contains("The Wheel of Gifts begins to turn… 4 spins remaining."));
        }
    }
}
