/*
 * Checks what Gifts do by typing at the console host through Console, reading position, velocity,
 * health and effects back from the host's "data <player>" line. Gifts are mostly handed over with
 * /giftadmin equip after op, so no spin or ownership is needed first. Effects applied on the
 * server's ticks are polled with Console.await, timed endings are waited for with Thread.sleep or
 * Console.expect, and two tests seed Steve's record with ROLLS_SERAPH so that the next spin's
 * result is known. ROLLS_SERAPH leaves its array open, so each caller closes it, optionally adding
 * more Gifts.
 */
package dev.alnolix.wheelofgifts;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/** Equipping Gifts and what they do, run as a user runs them: typed at the console host. */
class PowerJobsTest {
    /** Mythic pity with Chronos and Worldbreaker owned rolls Seraph. */
    private static final String ROLLS_SERAPH = "\"spinsSinceMythic\": 249, \"unlockedPowers\": [\"chronos\", \"worldbreaker\"";

    @Test
    void equipChecksOwnershipThenEquippedThenCooldownThenCombat() throws Exception {
        // The spin animation is set to zero ticks, and the test expects the rolled Gift to be
        // equippable in the same run as the spin.
        try (Console console = new Console(Console.game("equip", "{\"spinAnimationTicks\": 0}", Console.steve(ROLLS_SERAPH + "]")))) {
            // Checks run in order: an unknown id, then a Gift not owned, then a first equip, then
            // one already equipped, then Chronos refused by the 15-minute cooldown, still refused
            // that way after Alex hits Steve, so cooldown is checked before combat.
            String shown = console.all("join Steve", "join Alex", "op Steve", "Steve /gift equip nothing", "Steve /gift equip titan",
                    "Steve /giftadmin grant Steve titan", "Steve /gift equip titan", "Steve /gift equip titan", "Steve /gift equip chronos",
                    "damage Steve 1 by Alex", "Steve /gift equip chronos");
            assertTrue(shown.contains("Unknown Gift: nothing") && shown.contains("You have not unlocked Titan."), shown);
            assertTrue(shown.contains("[Steve] [Wheel of Gifts] Titan equipped. Gain 6 hearts"), shown);
            assertTrue(shown.contains("Titan is already equipped.") && shown.contains("You can change Gifts again in 15m."), shown);
            assertTrue(!shown.contains("during combat"), shown);
            // The spin rolls Seraph, which skips the cooldown, so only now is the combat check
            // reached and the change refused.
            assertTrue(console.all("Steve /gift spin", "Steve /gift equip seraph").contains("You cannot change Gifts during combat. Wait "));
        }
    }

    @Test
    void theGiftJustRolledSkipsTheEquipCooldownOnce() throws Exception {
        // A lastEquipAt of now puts the equip cooldown in force from the start, and adding Titan
        // to the array makes it owned.
        String data = Console.steve("\"lastEquipAt\": " + System.currentTimeMillis() + ", " + ROLLS_SERAPH + ", \"titan\"]");
        try (Console console = new Console(Console.game("equip-rolled", "{\"spinAnimationTicks\": 0}", data))) {
            // Titan is refused by the cooldown, the rolled Seraph is not, and Titan is refused
            // again afterwards, so the skip covers only the rolled Gift, once: two cooldown lines.
            String shown = console.all("join Steve", "Steve /gift equip titan", "Steve /gift spin", "Steve /gift equip seraph",
                    "Steve /gift equip titan");
            assertTrue(shown.contains("Seraph equipped."), shown);
            assertTrue(shown.lines().filter(line -> line.contains("You can change Gifts again in ")).count() == 2, shown);
        }
    }

    @Test
    void passiveGiftsApplyOnEquipAndEveryFortyTicksWhileTheirConditionHolds() throws Exception {
        try (Console console = new Console(Console.game("passive", null, null))) {
            // Titan applies health_boost at amplifier 2, resistance and slowness for 100 ticks
            // right on equip, while Caveborn gives Alex nothing at the surface.
            String titan = console.all("join Steve", "join Alex", "join Cleo", "op Steve", "Steve /giftadmin equip Steve titan",
                    "Steve /giftadmin equip Alex caveborn", "Steve /giftadmin equip Cleo emberblood", "data Steve", "data Alex");
            assertTrue(titan.contains("effects: health_boost 2 (100 ticks), resistance 0 (100 ticks), slowness 0 (100 ticks)"), titan);
            assertTrue(titan.contains("Alex is at 0.50 64.00 0.50 on stone, velocity 0.00 0.00 0.00, health 20.0/20.0, food 20,"
                    + " saturation 5.0, air 300, allowFlying false, flying false, effects: none"), titan);
            // Alex drops to y -10 and water fills 0 64 0, where Cleo still stands; await polls
            // until the next pass applies haste to Alex and Emberblood's effects to Cleo.
            console.run("tp Alex 0.5 -10 0.5", "setblock 0 64 0 water");
            assertTrue(console.await("data Alex", "effects: haste 0").contains("Alex is at 0.50 -10.00 0.50"));
            console.await("data Cleo", "effects: fire_resistance 0 (100 ticks), weakness 0 (100 ticks)");
        }
    }

    @Test
    void harvestBlessingGivesHasteUnderOpenSkyOnly() throws Exception {
        try (Console console = new Console(Console.game("passive-sky", null, null))) {
            // The stone at 5 70 0 sits over Alex at 5.5 64 0.5 and cuts off the sky, while Steve
            // at the join spot stays under open sky.
            console.run("join Steve", "join Alex", "op Steve", "setblock 5 70 0 stone", "tp Alex 5.5 64 0.5",
                    "Steve /giftadmin equip Steve harvest_blessing", "Steve /giftadmin equip Alex harvest_blessing");
            console.await("data Steve", "haste 0");
            assertTrue(console.all("data Alex").contains("effects: none"));
        }
    }

    @Test
    void blinkAndVoidwalkerLandOnTheFarthestSafeBlockTowardTheGaze() throws Exception {
        try (Console console = new Console(Console.game("blink", null, null))) {
            // At y 90 above nothing, Voidwalker finds no safe landing; back on the ground, Blink
            // facing yaw 0 lands 8 blocks along +z, and Voidwalker facing yaw 90 lands 24 blocks
            // along -x.
            String shown = console.all("join Steve", "join Alex", "op Steve", "Steve /giftadmin equip Steve blink",
                    "Steve /giftadmin equip Alex voidwalker", "tp Alex 0.5 90 0.5 90 0", "Alex /gift use", "tp Alex 0.5 64 0.5 90 0",
                    "Steve /gift use", "Alex /gift use", "data Steve", "data Alex");
            assertTrue(shown.contains("[Alex] [Wheel of Gifts] No safe destination was found."), shown);
            assertTrue(shown.contains("[Steve] [Wheel of Gifts] Blink activated. Cooldown: 30s."), shown);
            assertTrue(shown.contains("Steve is at 0.50 64.00 8.50 on stone"), shown);
            assertTrue(shown.contains("Alex is at -23.50 64.00 0.50 on stone"), shown);
        }
    }

    @Test
    void shadowstepStormdashAndWorldbreakerGiveTheirEffectsAndPush() throws Exception {
        try (Console console = new Console(Console.game("actives", null, null))) {
            // Checked: Steve's invisibility and speed, Alex pushed 0.25 up and 1.8 along z, and
            // Cleo's Worldbreaker effects for 300 ticks with a 10-minute cooldown.
            String shown = console.all("join Steve", "join Alex", "join Cleo", "op Steve", "Steve /giftadmin equip Steve shadowstep",
                    "Steve /giftadmin equip Alex stormdash", "Steve /giftadmin equip Cleo worldbreaker", "summon zombie 0.5 64 3",
                    "Steve /gift use", "Alex /gift use", "Cleo /gift use", "data Steve", "data Alex", "data Cleo");
            assertTrue(shown.contains("effects: invisibility 0 (100 ticks), speed 0 (100 ticks)"), shown);
            assertTrue(shown.contains("Alex is at 0.50 64.00 0.50 on stone, velocity 0.00 0.25 1.80"), shown);
            assertTrue(shown.contains("[Cleo] [Wheel of Gifts] Worldbreaker activated. Cooldown: 10m."), shown);
            assertTrue(shown.contains("effects: strength 0 (300 ticks), resistance 0 (300 ticks), speed 1 (300 ticks)"), shown);
        }
    }

    @Test
    void timekeeperFreezesHostileMobsWithinTenAndRefusesWithNone() throws Exception {
        try (Console console = new Console(Console.game("timekeeper", null, null))) {
            // The first zombie is 12 blocks away, beyond the reach of 10, so nothing is frozen;
            // the second, at 6, is in reach.
            String shown = console.all("join Steve", "op Steve", "Steve /giftadmin equip Steve timekeeper", "summon zombie 12.5 64 0.5",
                    "Steve /gift use", "summon zombie 6.5 64 0.5", "Steve /gift use");
            assertTrue(shown.contains("No hostile mobs are close enough to freeze."), shown);
            assertTrue(shown.contains("Timekeeper activated. Cooldown: 3m."), shown);
        }
    }

    @Test
    void seraphFliesForThirtySeconds() throws Exception {
        try (Console console = new Console(Console.game("seraph", null, null))) {
            // Flight is granted at once, and expect waits up to 40 seconds for the end message
            // that follows after 30.
            String shown = console.all("join Steve", "op Steve", "Steve /giftadmin equip Steve seraph", "Steve /gift use", "data Steve");
            assertTrue(shown.contains("allowFlying true, flying true"), shown);
            console.expect("[Steve] [Wheel of Gifts] Seraph's flight has ended.");
            assertTrue(console.all("data Steve").contains("allowFlying false, flying false"));
        }
    }

    @Test
    void chronosReturnsToTheOldestSnapshotOnceItHasFourSinceItWasEquipped() throws Exception {
        try (Console console = new Console(Console.game("chronos", null, null))) {
            // Straight after equipping there is no history; re-equipping after 5 seconds starts it
            // over; 5 seconds later the teleport and damage are both undone, back to 0.5 64 0.5
            // and full health.
            String early = console.all("join Steve", "op Steve", "Steve /giftadmin equip Steve chronos", "Steve /gift use");
            assertTrue(early.contains("Chronos needs about 5 seconds of history before it can rewind."), early);
            Thread.sleep(5_000L);
            String switched = console.all("Steve /giftadmin equip Steve titan", "Steve /giftadmin equip Steve chronos", "Steve /gift use");
            assertTrue(switched.contains("Chronos needs about 5 seconds of history before it can rewind."), switched);
            Thread.sleep(5_000L);
            String shown = console.all("tp Steve 20.5 64 20.5", "damage Steve 6", "Steve /gift use", "data Steve");
            assertTrue(shown.contains("Chronos activated."), shown);
            assertTrue(shown.contains("Steve is at 0.50 64.00 0.50 on stone, velocity 0.00 0.00 0.00, health 20.0/20.0"), shown);
        }
    }

    @Test
    void useIsRefusedWithoutAnActiveGiftOnCooldownAndInCombatForMovementGifts() throws Exception {
        try (Console console = new Console(Console.game("use-refused", null, null))) {
            // No Gift, then the passive Titan, then Blink used twice with the second on its
            // 30-second cooldown; Shadowstep still activates for Alex after Steve's hit.
            String shown = console.all("join Steve", "join Alex", "op Steve", "Steve /gift use", "Steve /giftadmin equip Steve titan",
                    "Steve /gift use", "Steve /giftadmin equip Steve blink", "Steve /gift use", "Steve /gift use",
                    "Steve /giftadmin equip Alex shadowstep", "damage Alex 1 by Steve", "Alex /gift use");
            assertTrue(shown.contains("You do not have a Gift equipped."), shown);
            assertTrue(shown.contains("Titan is passive and does not need activation."), shown);
            assertTrue(shown.contains("[Steve] [Wheel of Gifts] Blink is ready in 30s."), shown);
            assertTrue(shown.contains("Shadowstep activated."), shown);
            // Steve's hit on Alex put Steve in combat, so Seraph is refused with 15 seconds left
            // to wait.
            String tagged = console.all("Steve /giftadmin equip Steve seraph", "Steve /gift use");
            assertTrue(tagged.contains("That Gift cannot activate during combat. Wait 15s."), tagged);
        }
    }

    @Test
    void wavewalkerFreezesStillWaterUnderAndAroundThePlayer() throws Exception {
        try (Console console = new Console(Console.game("wavewalker", null, null))) {
            // Three water blocks, the one at 1 63 1 covered by stone; the test expects the two
            // open ones to freeze to frosted_ice and the covered one to stay water.
            console.run("join Steve", "op Steve", "setblock -1 63 -1 water", "setblock 0 63 0 water", "setblock 1 63 1 water",
                    "setblock 1 64 1 stone", "Steve /giftadmin equip Steve wavewalker");
            console.await("data Steve", "on frosted_ice");
            assertTrue(console.all("tp Steve -0.5 64 -0.5", "data Steve").contains("on frosted_ice"));
            assertTrue(console.all("tp Steve 1.5 64 1.5", "data Steve").contains("on water"));
        }
    }

    @Test
    void phoenixRefusesALethalHitOnceThenNotForADay() throws Exception {
        try (Console console = new Console(Console.game("phoenix", null, null))) {
            // 30 damage would kill; Phoenix keeps Steve at 8 health with its effects, but the next
            // lethal hit within the day kills him, and he comes back at full health.
            String saved = console.all("join Steve", "op Steve", "Steve /giftadmin equip Steve phoenix", "damage Steve 30", "data Steve");
            assertTrue(saved.contains("[Steve action bar] PHOENIX REBIRTH"), saved);
            assertTrue(saved.contains("Phoenix prevented your death. It will recharge in 24 hours."), saved);
            assertTrue(saved.contains("health 8.0/20.0") && saved.contains("regeneration 1 (200 ticks), absorption 1 (200 ticks),"
                    + " fire_resistance 0 (200 ticks), weakness 0 (160 ticks)"), saved);
            String died = console.all("damage Steve 30", "data Steve");
            assertTrue(died.contains("[all] Steve died") && died.contains("health 20.0/20.0"), died);
        }
    }

    @Test
    void damageFromAPlayerTagsTheAttackerAndAPlayerVictim() throws Exception {
        try (Console console = new Console(Console.game("combat", null, null))) {
            // Alex's hit on Steve puts both in combat, while Cleo, damaged with no attacker, stays
            // free to use Blink.
            String shown = console.all("join Steve", "join Alex", "join Cleo", "op Steve", "Steve /giftadmin equip Steve blink",
                    "Steve /giftadmin equip Alex blink", "Steve /giftadmin equip Cleo blink", "damage Steve 2 by Alex", "damage Cleo 2",
                    "Steve /gift use", "Alex /gift use", "Cleo /gift use");
            assertTrue(shown.contains("[Steve] [Wheel of Gifts] That Gift cannot activate during combat."), shown);
            assertTrue(shown.contains("[Alex] [Wheel of Gifts] That Gift cannot activate during combat."), shown);
            assertTrue(shown.contains("[Cleo] [Wheel of Gifts] Blink activated."), shown);
        }
    }
}
