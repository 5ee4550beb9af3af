/*
 * Drives the mod's /gift, /whisper and /giftadmin commands end to end through Console, which
 * starts the console host on a fresh folder under target/games, types lines on its standard input
 * and hands back what they print. Each test builds its folder with Console.game, optionally
 * seeding the config file or Steve's stored record, and most type "join" and "op" first so the
 * player exists and may use /giftadmin. Output comes back as a list of lines from run or as one
 * joined string from all, and a line a player receives starts with that player's name in brackets.
 * A second Console on the same folder restarts the host on the saved state, which the persistence
 * test relies on.
 */
package dev.alnolix.wheelofgifts;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonParser;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;

/** The jobs of the commands, run as a user runs them: typed at the console host. */
class CommandJobsTest {
    @Test
    void firstStartWritesTheDefaultsAndReloadReadsClampedEdits() throws Exception {
        // No config is passed, so the file read below exists only because the host wrote its
        // defaults on first start, with a spin bank cap of 35.
        Path game = Console.game("config", null, null);
        try (Console console = new Console(game)) {
            Path config = game.resolve("config/wheel-of-gifts.json");
            assertEquals(35, JsonParser.parseString(Files.readString(config)).getAsJsonObject().get("spinBankCap").getAsInt());
            console.run("join Steve", "op Steve");
            // Reload clamps what it reads: an epicPity of 0 shows as 1, and a mythicPity of 7,
            // below the legendaryPity of 40, shows as 40; the legendary value and the spin price
            // of 75 pass through unchanged.
            Files.writeString(config, "{\"epicPity\": 0, \"legendaryPity\": 40, \"mythicPity\": 7, \"boughtSpinEssenceCost\": 75}");
            String shown = console.all("Steve /giftadmin reload", "Steve /gift odds", "Steve /gift shop");
            assertTrue(shown.contains("Configuration reloaded."), shown);
            assertTrue(shown.contains("Pity: 1 Epic+, 40 Legendary+, 40 Mythic."), shown);
            assertTrue(shown.contains("/gift shop buy spin — 75 Essence"), shown);
            // A file holding only JSON null sends the pity back to the defaults 25, 100 and 250
            // rather than keeping the last good values, and the error goes to the host's standard
            // error, which Console redirects into log.txt.
            Files.writeString(config, "null");
            assertTrue(console.all("Steve /giftadmin reload", "Steve /gift odds").contains("Pity: 25 Epic+, 100 Legendary+, 250 Mythic."));
            assertTrue(Files.readString(game.resolve("log.txt")).contains("ERROR wheel_of_gifts - Could not load"));
        }
    }

    @Test
    void aRestartKeepsSpinsEssenceGiftsTheEquippedGiftCooldownsAndShrines() throws Exception {
        Path game = Console.game("restart", null, null);
        try (Console console = new Console(game)) {
            // The store file already holds Steve's 120 Essence here, before any stop, so the value
            // is read straight from disk.
            console.run("join Steve", "op Steve", "Steve /giftadmin set_essence Steve 120");
            assertEquals(120, console.player("Steve").get("essence").getAsInt());
            // Pitch 90 looks straight down from 0.5 64 0.5, so the shrine goes on the block under
            // Steve's feet, 0 63 0, the entry listed after the restart; Alex joins so that a
            // second record is saved.
            console.run("Steve /giftadmin grant Steve blink", "Steve /gift equip blink", "Steve /gift use",
                    "tp Steve 0.5 64 0.5 0 90", "Steve /giftadmin shrine set", "join Alex");
            // The file is read only after the host has saved and exited, so it holds the state
            // that the restart will load.
            console.stop();
            assertEquals("Alex", console.player("Alex").get("lastKnownName").getAsString());
        }
        // Same folder, new host: Steve still has the starting 5 spins, 120 Essence, Blink unlocked
        // and equipped with its cooldown still running, and the shrine.
        try (Console console = new Console(game)) {
            String shown = console.all("join Steve", "op Steve", "Steve /gift status", "Steve /gift use", "Steve /giftadmin shrine list");
            assertTrue(shown.contains("Spins: 5/35  |  Essence: 120  |  Unlocked: 1/25"), shown);
            assertTrue(shown.contains("Equipped: Blink  |  Active cooldown: "), shown);
            assertTrue(shown.contains("Blink is ready in "), shown);
            assertTrue(shown.contains("• minecraft:overworld @ 0 63 0"), shown);
        }
    }

    @Test
    void giftAndGiftHelpShowTheHelp() throws Exception {
        try (Console console = new Console(Console.game("help", null, null))) {
            List<String> shown = console.run("join Steve", "Steve /gift", "Steve /gift help");
            // A bare /gift and /gift help print the same summary line, so it must appear exactly
            // twice across the two commands.
            assertEquals(2, shown.stream().filter("[Steve] /gift spin, status, collection, powers, equip <id>, use, pity, odds, shop"::equals).count());
            assertTrue(shown.contains("[Steve] /whisper [quote|tip|mission]"), shown.toString());
        }
    }

    @Test
    void statusShowsSpinsEssenceUnlockedAndTheEquippedGiftsCooldown() throws Exception {
        try (Console console = new Console(Console.game("status", null, null))) {
            // A fresh player starts with 5 of 35 spins, no Essence, none of the 25 Gifts unlocked
            // and nothing equipped.
            String before = console.all("join Steve", "op Steve", "Steve /gift status");
            assertTrue(before.contains("[Steve] Spins: 5/35  |  Essence: 0  |  Unlocked: 0/25"), before);
            assertTrue(before.contains("[Steve] Equipped: None"), before);
            // The admin equip hands over Blink without a spin, and the one use starts its
            // 30-second cooldown, which status then reports.
            String after = console.all("Steve /giftadmin equip Steve blink", "Steve /gift use", "Steve /gift status");
            assertTrue(after.contains("[Steve] Equipped: Blink  |  Active cooldown: 30s"), after);
        }
    }

    @Test
    void collectionAndPowersPageSevenAtATimeInTheirOrders() throws Exception {
        try (Console console = new Console(Console.game("pages", "{\"enableSoloWhispers\": false}", null))) {
            String empty = console.all("join Steve", "op Steve", "Steve /gift collection");
            assertTrue(empty.contains("✦ Your Collection — Page 1/1") && empty.contains("No Gifts unlocked yet."), empty);
            // 25 Gifts at seven a page make four pages, holding 7, 7, 7 and 4, so page 1 prints a
            // header and seven entries: eight lines.
            List<String> first = console.run("Steve /gift powers");
            assertEquals("[Steve] ✦ All Gifts — Page 1/4", first.get(0));
            assertTrue(first.get(1).startsWith("[Steve] • Featherbones (featherbones) — "), first.get(1));
            assertEquals(8, first.size());
            // Page 9 lies past the end and is shown as page 4/4; substring from index 10 drops the
            // ten characters of "[Steve] • ", and the cut at " (" drops the id, leaving the four
            // names.
            List<String> last = console.run("Steve /gift powers 9");
            assertEquals("[Steve] ✦ All Gifts — Page 4/4", last.get(0));
            assertEquals(List.of("Voidwalker", "Chronos", "Seraph", "Worldbreaker"),
                    last.subList(1, 5).stream().map(line -> line.substring(10, line.indexOf(" ("))).toList());
            // Three owned Gifts fit on one page, so asking for page 2 shows 1/1; the expected
            // order, Phoenix, Titan, Gills, is not the order of the grants, and only the equipped
            // Titan carries the marker.
            console.run("Steve /giftadmin grant Steve gills", "Steve /giftadmin grant Steve phoenix", "Steve /giftadmin grant Steve titan",
                    "Steve /gift equip titan");
            List<String> owned = console.run("Steve /gift collection 2");
            assertEquals("[Steve] ✦ Your Collection — Page 1/1", owned.get(0));
            assertTrue(owned.get(1).startsWith("[Steve] • Phoenix (phoenix)"), owned.toString());
            assertTrue(owned.get(2).startsWith("[Steve] • Titan [EQUIPPED] (titan)"), owned.toString());
            assertTrue(owned.get(3).startsWith("[Steve] • Gills (gills)"), owned.toString());
        }
    }

    @Test
    void pityShowsTheSpinsLeftToEachGuarantee() throws Exception {
        // Against the default pity of 25, 100 and 250, counts of 20, 99 and 300 leave 5, 1 and 1:
        // a count already past the Mythic threshold still reads 1, not zero or less.
        String data = Console.steve("\"spinsSinceEpic\": 20, \"spinsSinceLegendary\": 99, \"spinsSinceMythic\": 300");
        try (Console console = new Console(Console.game("pity", null, data))) {
            String shown = console.all("join Steve", "Steve /gift pity");
            assertTrue(shown.contains("[Steve] Epic+: 5 spin(s)  |  Legendary+: 1  |  Mythic: 1"), shown);
        }
    }

    @Test
    void oddsShowEachRaritysShareAndThePity() throws Exception {
        try (Console console = new Console(Console.game("odds", null, null))) {
            String shown = console.all("join Steve", "Steve /gift odds");
            // Default weights give Basic 45.00% and Mythic 0.20%, printed with two decimals.
            assertTrue(shown.contains("[Steve] Basic: 45.00%") && shown.contains("[Steve] Mythic: 0.20%"), shown);
            assertTrue(shown.contains("Pity: 25 Epic+, 100 Legendary+, 250 Mythic."), shown);
        }
    }

    @Test
    void oddsOfAllZeroWeightsFallBackToTheDefaultsAndAMissingRarityWeighsZero() throws Exception {
        // With every weight at zero there is nothing to divide by, and the odds fall back to the
        // default weights instead.
        String zero = "{\"rarityWeights\": {\"basic\": 0, \"classic\": 0, \"advanced\": 0, \"epic\": 0, \"legendary\": 0, \"mythic\": 0}}";
        try (Console console = new Console(Console.game("odds-zero", zero, null))) {
            String shown = console.all("join Steve", "op Steve", "Steve /gift odds");
            assertTrue(shown.contains("[Steve] Basic: 45.00%"), shown);
            // Only Mythic is given a weight, so each missing rarity weighs zero and Mythic holds
            // 100.00%.
            Files.writeString(console.gameDir.resolve("config/wheel-of-gifts.json"), "{\"rarityWeights\": {\"mythic\": 3}}");
            String mythicOnly = console.all("Steve /giftadmin reload", "Steve /gift odds");
            assertTrue(mythicOnly.contains("[Steve] Basic: 0.00%") && mythicOnly.contains("[Steve] Mythic: 100.00%"), mythicOnly);
        }
    }

    @Test
    void theShopSellsAtConfiguredPricesAndRefusesWhatItMust() throws Exception {
        try (Console console = new Console(Console.game("shop", null, null))) {
            // With no Essence, the first spin purchase is refused at the default price of 50.
            String shown = console.all("join Steve", "op Steve", "Steve /gift shop", "Steve /gift shop buy spin");
            assertTrue(shown.contains("/gift shop buy epic <id> — 250 Essence") && shown.contains("/gift shop buy legendary <id> — 1000 Essence"), shown);
            assertTrue(shown.contains("You need 50 Essence."), shown);
            // From 1200 Essence: a spin costs 50, leaving 1150 and 6 spins; Phoenix is refused as
            // not Epic; Titan costs 250, leaving 900; a second Titan is refused as owned; and 900
            // falls short of the 1000 a Legendary costs.
            String bought = console.all("Steve /giftadmin set_essence Steve 1200", "Steve /gift shop buy spin",
                    "Steve /gift shop buy epic phoenix", "Steve /gift shop buy epic titan", "Steve /gift shop buy epic titan",
                    "Steve /gift shop buy legendary phoenix");
            assertTrue(bought.contains("Purchased 1 spin. Spins: 6, Essence: 1150."), bought);
            assertTrue(bought.contains("That is not a valid Epic Gift."), bought);
            assertTrue(bought.contains("Unlocked Titan for 250 Essence."), bought);
            assertTrue(bought.contains("You already own Titan."), bought);
            assertTrue(bought.contains("You need 1000 Essence."), bought);
            // 6 spins plus 29 fill the bank to its cap of 35, so one more bought spin is refused.
            String full = console.all("Steve /giftadmin give_spins Steve 29", "Steve /gift shop buy spin");
            assertTrue(full.contains("Your spin bank is already full."), full);
        }
    }

    @Test
    void whispersGreetASoloPlayerAndComeInThreeCategories() throws Exception {
        // An empty soloMissions list leaves the mission category with nothing to say.
        try (Console console = new Console(Console.game("whisper", "{\"soloMissions\": []}", null))) {
            // The join is typed on its own so that expect can wait for the greeting a lone player
            // gets.
            console.type("join Steve");
            console.expect("[Steve] ☾ You are the only traveler awake.");
            // The greeting was already taken by expect, so the three ☾ lines come from quote, tip
            // and the bare /whisper, while mission prints the plain "No messages" line.
            String shown = console.all("Steve /whisper quote", "Steve /whisper tip", "Steve /whisper mission", "Steve /whisper");
            assertTrue(shown.contains("[Steve] ☾ Whisper » "), shown);
            assertTrue(shown.contains("[Steve] ☾ Guide » Tip: "), shown);
            assertTrue(shown.contains("[Steve] No messages are configured for this category."), shown);
            assertTrue(shown.lines().filter(line -> line.startsWith("[Steve] ☾ ")).count() == 3, shown);
        }
    }

    @Test
    void giftadminIsUnknownBelowLevelTwo() throws Exception {
        try (Console console = new Console(Console.game("admin-level", null, null))) {
            // Before op the host treats /giftadmin as a command it does not know, and right after
            // op the same reload works.
            String shown = console.all("join Steve", "Steve /giftadmin reload");
            assertTrue(shown.contains("[Steve] Unknown or incomplete command at 'giftadmin'"), shown);
            assertTrue(console.all("op Steve", "Steve /giftadmin reload").contains("Configuration reloaded."));
        }
    }

    @Test
    void adminCommandsChangeAnOnlinePlayer() throws Exception {
        try (Console console = new Console(Console.game("admin", null, null))) {
            // Steve acts on Alex: 10 spins on top of the starting 5 make 20; the second Titan
            // grant is refused; equipping Seraph works though Alex never owned it, since Unlocked
            // stays 1/25; and an unknown name gets the unprefixed "No player was found" reply.
            String shown = console.all("join Steve", "join Alex", "op Steve", "Steve /giftadmin give_spins Alex 10",
                    "Steve /giftadmin set_essence Alex 500", "Steve /giftadmin grant Alex titan", "Steve /giftadmin grant Alex titan",
                    "Steve /giftadmin equip Alex seraph", "Steve /giftadmin reset_daily Alex", "Steve /giftadmin give_spins Nobody 5",
                    "Alex /gift status");
            assertTrue(shown.contains("[Steve] [Wheel of Gifts] Added 10 spins to Alex."), shown);
            assertTrue(shown.contains("[Steve] [Wheel of Gifts] Alex already owns Titan."), shown);
            assertTrue(shown.contains("[Alex] [Wheel of Gifts] Seraph equipped."), shown);
            assertTrue(shown.contains("[Steve] No player was found"), shown);
            assertTrue(shown.contains("[Alex] Spins: 20/35  |  Essence: 500  |  Unlocked: 1/25"), shown);
            assertTrue(shown.contains("[Alex] Equipped: Seraph"), shown);
        }
    }

    @Test
    void shrinesAreSetListedAndRemovedOnTheBlockLookedAtAndGateSpinsAndEquips() throws Exception {
        // Both shrine gates are on, with a use distance of 4.
        String config = "{\"requireShrineToSpin\": true, \"requireShrineToEquip\": true, \"shrineUseDistance\": 4}";
        try (Console console = new Console(Console.game("shrine", config, null))) {
            // Pitch -90 looks straight up at nothing, so no shrine can be set there.
            String away = console.all("join Steve", "op Steve", "Steve /gift spin", "tp Steve 0.5 64 0.5 0 -90", "Steve /giftadmin shrine set");
            assertTrue(away.contains("You must be near a configured Power Shrine to spin."), away);
            assertTrue(away.contains("Look directly at the block that should become the shrine."), away);
            // Looking down from 2.5 64 0.5 sets the shrine at 2 63 0, and a second set on it is a
            // duplicate; with the distance at 4, equip is refused at x 6.5 but passes at 5.5 and
            // reaches the unknown-Gift check, and the spin then starts.
            String set = console.all("tp Steve 2.5 64 0.5 0 90", "Steve /giftadmin shrine set", "Steve /giftadmin shrine set",
                    "Steve /giftadmin shrine list", "tp Steve 6.5 64 0.5", "Steve /gift equip nothing", "tp Steve 5.5 64 0.5",
                    "Steve /gift equip nothing", "Steve /gift spin");
            assertTrue(set.contains("Power Shrine created at 2 63 0.") && set.contains("That block is already a shrine."), set);
            assertTrue(set.contains("• minecraft:overworld @ 2 63 0"), set);
            assertTrue(set.contains("You must be near a configured Power Shrine to change Gifts."), set);
            assertTrue(set.contains("Unknown Gift: nothing") && set.contains("The Wheel of Gifts begins to turn"), set);
            // The second remove finds no shrine there, and the list then prints its empty hint.
            String removed = console.all("tp Steve 2.5 64 0.5 0 90", "Steve /giftadmin shrine remove", "Steve /giftadmin shrine remove",
                    "Steve /giftadmin shrine list");
            assertTrue(removed.contains("Power Shrine removed from 2 63 0.") && removed.contains("That block is not a configured shrine."), removed);
            assertTrue(removed.contains("None. Look at a block and use /giftadmin shrine set."), removed);
        }
    }

    @Test
    void suggestionsOfferGiftIdsAndOnlyTheRarityThatTheShopSells() throws Exception {
        try (Console console = new Console(Console.game("suggest", null, null))) {
            // Before op, completing /giftadmin offers nothing; after op, both the grant and the
            // equip arguments are completed from the Gift ids.
            String shown = console.all("join Steve", "Steve complete /gift equip w", "Steve complete /gift shop buy epic ",
                    "Steve complete /gift shop buy legendary ", "Steve complete /giftadmin ", "op Steve",
                    "Steve complete /giftadmin grant Steve ti", "Steve complete /giftadmin equip Steve c");
            // Keeping only lines that do not start with "[" leaves the host's own replies: the
            // Suggestions lines and the op notice. The Epic and Legendary lists hold only Gifts of
            // that rarity.
            assertEquals(List.of("Suggestions: wavewalker windrunner worldbreaker", "Suggestions: shadowstep stormdash titan wavewalker",
                    "Suggestions: phoenix timekeeper voidwalker", "Suggestions: (none)", "Made Steve a server operator",
                    "Suggestions: timekeeper titan", "Suggestions: caveborn chronos cloudstep"),
                    shown.lines().filter(line -> !line.startsWith("[")).toList());
        }
    }
}
