/*
 * Registers the player-facing /gift and /whisper command trees and the permission-gated /giftadmin
 * tree with Brigadier through Fabric's command registration event, and implements every handler as
 * a static method that returns 1 when the command goes through and 0 when it is refused. Handlers
 * call WheelOfGiftsMod.config() on each execution instead of capturing a config, so each run reads
 * whatever config is current. Player state comes from GiftDataStore.get, is changed in place, and
 * is then persisted with markDirty followed by saveIfDirty. Shrine positions stored in the same
 * data store feed nearShrine, which gates spinning and equipping when the config demands it.
 */
package dev.alnolix.wheelofgifts.command;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import dev.alnolix.wheelofgifts.WheelOfGiftsMod;
import dev.alnolix.wheelofgifts.config.ModConfig;
import dev.alnolix.wheelofgifts.data.GiftDataStore;
import dev.alnolix.wheelofgifts.data.PlayerGiftData;
import dev.alnolix.wheelofgifts.data.ShrineLocation;
import dev.alnolix.wheelofgifts.gift.Power;
import dev.alnolix.wheelofgifts.gift.PowerRegistry;
import dev.alnolix.wheelofgifts.gift.Rarity;
import dev.alnolix.wheelofgifts.service.PowerService;
import dev.alnolix.wheelofgifts.service.SpinManager;
import dev.alnolix.wheelofgifts.service.WhisperService;
import dev.alnolix.wheelofgifts.util.Messages;

import java.time.LocalDate;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Optional;

import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.minecraft.class_12087;
import net.minecraft.class_12094;
import net.minecraft.class_124;
import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_2172;
import net.minecraft.class_2186;
import net.minecraft.class_2338;
import net.minecraft.class_239;
import net.minecraft.class_2561;
import net.minecraft.class_3222;
import net.minecraft.class_3965;

public final class GiftCommands {
    /**
     * Entries per listing page; showPowerPage rounds up, so 15 gifts give three pages of 7, 7 and
     * 1.
     */
    private static final int PAGE_SIZE = 7;

    /**
     * Holds only static members and is never instantiated.
     */
    private GiftCommands() {
    }

    /**
     * Subscribes one lambda to the registration event; whenever it fires, both trees are
     * registered on that dispatcher, and every handler closes over these same service instances.
     */
    public static void register(GiftDataStore dataStore, SpinManager spinManager, PowerService powerService,
                                WhisperService whisperService) {
        CommandRegistrationCallback.EVENT.register((dispatcher, registryAccess, environment) -> {
            registerPlayerCommands(dispatcher, dataStore, spinManager, powerService, whisperService);
            registerAdminCommands(dispatcher, dataStore, powerService);
        });
    }

    /**
     * The page arguments have a minimum of 1 enforced by IntegerArgumentType, and the no-argument
     * forms pass 1, so showPowerPage never receives a page below 1; pages above the last are
     * clamped there. Suggestions for equip and the shop buy paths only offer ids, so a typed id
     * that is not registered still reaches the handler, which rejects it. The use subcommand
     * returns the boolean result of powerService.activate as 1 or 0.
     */
    private static void registerPlayerCommands(CommandDispatcher<class_2168> dispatcher, GiftDataStore dataStore,
                                               SpinManager spinManager, PowerService powerService,
                                               WhisperService whisperService) {
        // A bare /gift and /gift help both lead to the same help output.
        dispatcher.register(class_2170.method_9247("gift")
                .executes(context -> help(context.getSource()))
                .then(class_2170.method_9247("help").executes(context -> help(context.getSource())))
                .then(class_2170.method_9247("status").executes(context -> status(context.getSource(), dataStore)))
                .then(class_2170.method_9247("spin").executes(context -> spin(context.getSource(), dataStore, spinManager)))
                .then(class_2170.method_9247("use").executes(context -> powerService.activate(context.getSource().method_9207(),
                        WheelOfGiftsMod.config()) ? 1 : 0))
                .then(class_2170.method_9247("equip")
                        .then(class_2170.method_9244("power", StringArgumentType.word())
                                .suggests((context, builder) -> class_2172.method_9264(
                                        PowerRegistry.all().stream().map(Power::id), builder))
                                .executes(context -> equip(context.getSource(),
                                        StringArgumentType.getString(context, "power"), dataStore, powerService))))
                .then(class_2170.method_9247("collection")
                        .executes(context -> collection(context.getSource(), dataStore, 1))
                        .then(class_2170.method_9244("page", IntegerArgumentType.integer(1))
                                .executes(context -> collection(context.getSource(), dataStore,
                                        IntegerArgumentType.getInteger(context, "page")))))
                .then(class_2170.method_9247("powers")
                        .executes(context -> powers(context.getSource(), 1))
                        .then(class_2170.method_9244("page", IntegerArgumentType.integer(1))
                                .executes(context -> powers(context.getSource(),
                                        IntegerArgumentType.getInteger(context, "page")))))
                .then(class_2170.method_9247("pity").executes(context -> pity(context.getSource(), dataStore)))
                .then(class_2170.method_9247("odds").executes(context -> odds(context.getSource())))
                .then(class_2170.method_9247("shop")
                        .executes(context -> shop(context.getSource()))
                        .then(class_2170.method_9247("buy")
                                .then(class_2170.method_9247("spin").executes(context -> buySpin(context.getSource(), dataStore)))
                                .then(class_2170.method_9247("epic").then(class_2170.method_9244("power", StringArgumentType.word())
                                        .suggests((context, builder) -> class_2172.method_9264(
                                                PowerRegistry.byRarity(Rarity.EPIC).stream().map(Power::id), builder))
                                        .executes(context -> buyPower(context.getSource(), dataStore, Rarity.EPIC,
                                                StringArgumentType.getString(context, "power")))))
                                .then(class_2170.method_9247("legendary").then(class_2170.method_9244("power", StringArgumentType.word())
                                        .suggests((context, builder) -> class_2172.method_9264(
                                                PowerRegistry.byRarity(Rarity.LEGENDARY).stream().map(Power::id), builder))
                                        .executes(context -> buyPower(context.getSource(), dataStore, Rarity.LEGENDARY,
                                                StringArgumentType.getString(context, "power")))))))
        );

        // A bare /whisper asks for Category.ANY; each literal pins one category, and all of them
        // go through whisper().
        dispatcher.register(class_2170.method_9247("whisper")
                .executes(context -> whisper(context.getSource(), whisperService, WhisperService.Category.ANY))
                .then(class_2170.method_9247("quote").executes(context -> whisper(context.getSource(), whisperService, WhisperService.Category.QUOTE)))
                .then(class_2170.method_9247("tip").executes(context -> whisper(context.getSource(), whisperService, WhisperService.Category.TIP)))
                .then(class_2170.method_9247("mission").executes(context -> whisper(context.getSource(), whisperService, WhisperService.Category.MISSION)))
        );
    }

    /**
     * The requires predicate sits on the root literal, so every admin subcommand below it inherits
     * the same permission check.
     */
    private static void registerAdminCommands(CommandDispatcher<class_2168> dispatcher, GiftDataStore dataStore,
                                              PowerService powerService) {
        dispatcher.register(class_2170.method_9247("giftadmin")
                .requires(source -> source.method_75037().hasPermission(new class_12087.class_12089(class_12094.field_63198)))
                .then(class_2170.method_9247("reload").executes(context -> {
                    // Later handlers fetch the config anew on each call, so they use whatever
                    // reloadConfig leaves in place.
                    WheelOfGiftsMod.reloadConfig();
                    context.getSource().method_9226(() -> Messages.line("Configuration reloaded."), true);
                    return 1;
                }))
                .then(class_2170.method_9247("give_spins")
                        .then(class_2170.method_9244("player", class_2186.method_9305())
                                .then(class_2170.method_9244("amount", IntegerArgumentType.integer(1, 10_000)).executes(context -> {
                                    // The amount is limited to 1..10,000 by its argument type and
                                    // added without comparing against spinBankCap, so unlike
                                    // buySpin this path can raise spins above the cap.
                                    class_3222 target = class_2186.method_9315(context, "player");
                                    int amount = IntegerArgumentType.getInteger(context, "amount");
                                    PlayerGiftData data = dataStore.get(target, WheelOfGiftsMod.config());
                                    data.spins += amount;
                                    // markDirty comes before saveIfDirty so the save call sees the
                                    // change flagged and persists it at once; the same pair
                                    // follows every data change in this class.
                                    dataStore.markDirty();
                                    dataStore.saveIfDirty();
                                    context.getSource().method_9226(() -> Messages.line(
                                            "Added " + amount + " spins to " + target.method_7334().name() + "."), true);
                                    return 1;
                                }))))
                .then(class_2170.method_9247("set_essence")
                        .then(class_2170.method_9244("player", class_2186.method_9305())
                                .then(class_2170.method_9244("amount", IntegerArgumentType.integer(0, 10_000_000)).executes(context -> {
                                    // Unlike give_spins this overwrites essence outright, and 0 is
                                    // an allowed value, which clears it.
                                    class_3222 target = class_2186.method_9315(context, "player");
                                    int amount = IntegerArgumentType.getInteger(context, "amount");
                                    PlayerGiftData data = dataStore.get(target, WheelOfGiftsMod.config());
                                    data.essence = amount;
                                    dataStore.markDirty();
                                    dataStore.saveIfDirty();
                                    context.getSource().method_9226(() -> Messages.line(
                                            "Set " + target.method_7334().name() + "'s Essence to " + amount + "."), true);
                                    return 1;
                                }))))
                .then(class_2170.method_9247("grant")
                        .then(class_2170.method_9244("player", class_2186.method_9305())
                                .then(class_2170.method_9244("power", StringArgumentType.word())
                                        .suggests((context, builder) -> class_2172.method_9264(
                                                PowerRegistry.all().stream().map(Power::id), builder))
                                        .executes(context -> grant(context, class_2186.method_9315(context, "player"),
                                                StringArgumentType.getString(context, "power"), dataStore)))))
                .then(class_2170.method_9247("equip")
                        .then(class_2170.method_9244("player", class_2186.method_9305())
                                .then(class_2170.method_9244("power", StringArgumentType.word())
                                        .suggests((context, builder) -> class_2172.method_9264(
                                                PowerRegistry.all().stream().map(Power::id), builder))
                                        .executes(context -> {
                                            class_3222 target = class_2186.method_9315(context, "player");
                                            // An unregistered id is refused here before the power
                                            // service is involved.
                                            Power power = PowerRegistry.find(StringArgumentType.getString(context, "power")).orElse(null);
                                            if (power == null) {
                                                context.getSource().method_9213(Messages.error("Unknown Gift."));
                                                return 0;
                                            }
                                            // Passes true where the player /gift equip path passes
                                            // false, and no shrine check is made on this path.
                                            return powerService.equip(target, power, WheelOfGiftsMod.config(), true) ? 1 : 0;
                                        }))))
                .then(class_2170.method_9247("reset_daily")
                        .then(class_2170.method_9244("player", class_2186.method_9305()).executes(context -> {
                            // The stored date is overwritten before accrueDailySpins runs with
                            // today's date in the configured zone, so the accrual compares today
                            // against the overwritten value rather than the date last recorded.
                            class_3222 target = class_2186.method_9315(context, "player");
                            PlayerGiftData data = dataStore.get(target, WheelOfGiftsMod.config());
                            data.lastDailyDate = "";
                            data.accrueDailySpins(WheelOfGiftsMod.config(), LocalDate.now(WheelOfGiftsMod.config().zoneId()));
                            dataStore.markDirty();
                            dataStore.saveIfDirty();
                            context.getSource().method_9226(() -> Messages.line(
                                    "Daily spins reset for " + target.method_7334().name() + "."), true);
                            return 1;
                        })))
                .then(class_2170.method_9247("shrine")
                        .then(class_2170.method_9247("set").executes(context -> setShrine(context.getSource(), dataStore)))
                        .then(class_2170.method_9247("remove").executes(context -> removeShrine(context.getSource(), dataStore)))
                        .then(class_2170.method_9247("list").executes(context -> listShrines(context.getSource(), dataStore))))
        );
    }

    /**
     * Prints three fixed lines and always reports success.
     */
    private static int help(class_2168 source) {
        source.method_9226(() -> class_2561.method_43470("Wheel of Gifts").method_27695(class_124.field_1065, class_124.field_1067), false);
        source.method_9226(() -> class_2561.method_43470("/gift spin, status, collection, powers, equip <id>, use, pity, odds, shop")
                .method_27692(class_124.field_1054), false);
        source.method_9226(() -> class_2561.method_43470("/whisper [quote|tip|mission]").method_27692(class_124.field_1062), false);
        return 1;
    }

    /**
     * Cooldown text appears only when the equipped power still has time left before its ready
     * time.
     */
    private static int status(class_2168 source, GiftDataStore dataStore) throws CommandSyntaxException {
        class_3222 player = source.method_9207();
        ModConfig config = WheelOfGiftsMod.config();
        PlayerGiftData data = dataStore.get(player, config);
        // If the equipped id does not resolve in the registry, the name shows "None" and the ready
        // time falls back to 0, so no cooldown is printed.
        String equipped = PowerRegistry.find(data.equippedPower).map(Power::displayName).orElse("None");
        long readyAt = PowerRegistry.find(data.equippedPower).map(power -> data.readyAt(power.id())).orElse(0L);
        // Clamped at zero so a ready time already in the past prints nothing; with readyAt 90,000
        // ms ahead of now, 90,000 is passed to Messages.duration.
        long remaining = Math.max(0L, readyAt - System.currentTimeMillis());
        source.method_9226(() -> class_2561.method_43470("✦ Gift Status").method_27695(class_124.field_1065, class_124.field_1067), false);
        // The unlocked count is the raw size of the stored id collection, including ids the
        // registry does not resolve, whereas collection drops those.
        source.method_9226(() -> class_2561.method_43470("Spins: " + data.spins + "/" + config.spinBankCap
                + "  |  Essence: " + data.essence + "  |  Unlocked: " + data.unlockedPowers.size()
                + "/" + PowerRegistry.all().size()).method_27692(class_124.field_1054), false);
        source.method_9226(() -> class_2561.method_43470("Equipped: " + equipped + (remaining > 0L
                ? "  |  Active cooldown: " + Messages.duration(remaining) : ""))
                .method_27692(class_124.field_1075), false);
        return 1;
    }

    /**
     * The shrine check runs only when requireShrineToSpin is set; the result of spinManager.start
     * decides between 1 and 0.
     */
    private static int spin(class_2168 source, GiftDataStore dataStore, SpinManager spinManager)
            throws CommandSyntaxException {
        class_3222 player = source.method_9207();
        ModConfig config = WheelOfGiftsMod.config();
        if (config.requireShrineToSpin && !nearShrine(player, dataStore, config.shrineUseDistance)) {
            source.method_9213(Messages.error("You must be near a configured Power Shrine to spin."));
            return 0;
        }
        return spinManager.start(player, config) ? 1 : 0;
    }

    /**
     * The shrine check precedes the id lookup, so a player away from every shrine gets the shrine
     * error even for an unknown id.
     */
    private static int equip(class_2168 source, String powerId, GiftDataStore dataStore,
                             PowerService powerService) throws CommandSyntaxException {
        class_3222 player = source.method_9207();
        ModConfig config = WheelOfGiftsMod.config();
        if (config.requireShrineToEquip && !nearShrine(player, dataStore, config.shrineUseDistance)) {
            source.method_9213(Messages.error("You must be near a configured Power Shrine to change Gifts."));
            return 0;
        }
        Power power = PowerRegistry.find(powerId).orElse(null);
        if (power == null) {
            source.method_9213(Messages.error("Unknown Gift: " + powerId));
            return 0;
        }
        return powerService.equip(player, power, config, false) ? 1 : 0;
    }

    /**
     * Ids that PowerRegistry.find cannot resolve are dropped by Optional::stream. Because
     * reversed() is applied before thenComparing, only the rarity order is inverted: highest
     * ordinal first, names ascending within a rarity.
     */
    private static int collection(class_2168 source, GiftDataStore dataStore, int requestedPage)
            throws CommandSyntaxException {
        class_3222 player = source.method_9207();
        PlayerGiftData data = dataStore.get(player, WheelOfGiftsMod.config());
        List<Power> owned = data.unlockedPowers.stream()
                .map(PowerRegistry::find)
                .flatMap(Optional::stream)
                .sorted(Comparator.comparing((Power power) -> power.rarity().ordinal()).reversed()
                        .thenComparing(Power::displayName))
                .toList();
        // The equipped id is passed along so the matching entry gets the [EQUIPPED] marker.
        return showPowerPage(source, "Your Collection", owned, requestedPage, data.equippedPower);
    }

    /**
     * Sorts by ascending rarity ordinal, the opposite of collection, then by display name.
     */
    private static int powers(class_2168 source, int requestedPage) {
        List<Power> all = PowerRegistry.all().stream()
                .sorted(Comparator.comparing((Power power) -> power.rarity().ordinal())
                        .thenComparing(Power::displayName))
                .toList();
        return showPowerPage(source, "All Gifts", all, requestedPage, "");
    }

    /**
     * requestedPage must be at least 1, otherwise from turns negative and subList throws; the
     * command arguments keep that true. An empty list still prints the header as Page 1/1 followed
     * by the no-gifts hint, and the method reports 1 in every case.
     */
    private static int showPowerPage(class_2168 source, String title, List<Power> powers,
                                     int requestedPage, String equippedPower) {
        // Ceiling division with a floor of one page: 10 entries give (10 + 6) / 7 = 2 pages, and 0
        // entries give 1.
        int pages = Math.max(1, (powers.size() + PAGE_SIZE - 1) / PAGE_SIZE);
        // Requests past the end show the last page; asking for page 5 of 10 entries shows page 2.
        int page = Math.min(requestedPage, pages);
        source.method_9226(() -> class_2561.method_43470("✦ " + title + " — Page " + page + "/" + pages)
                .method_27695(class_124.field_1065, class_124.field_1067), false);
        if (powers.isEmpty()) {
            source.method_9226(() -> class_2561.method_43470("No Gifts unlocked yet. Use /gift spin.").method_27692(class_124.field_1080), false);
            return 1;
        }
        // For page 2 of 10 entries, from is 7 and to is min(10, 14) = 10, so three entries print.
        int from = (page - 1) * PAGE_SIZE;
        int to = Math.min(powers.size(), from + PAGE_SIZE);
        for (Power power : powers.subList(from, to)) {
            // The marker compares ids exactly; the lambda below captures this iteration's power
            // and marker.
            String marker = power.id().equals(equippedPower) ? " [EQUIPPED]" : "";
            source.method_9226(() -> class_2561.method_43470("• " + power.displayName() + marker + " (" + power.id() + ") — ")
                    .method_27692(power.rarity().color())
                    .method_10852(class_2561.method_43470(power.description()).method_27692(class_124.field_1080)), false);
        }
        return 1;
    }

    /**
     * Each figure is the number of spins left until that pity threshold, as computed by
     * remaining().
     */
    private static int pity(class_2168 source, GiftDataStore dataStore) throws CommandSyntaxException {
        class_3222 player = source.method_9207();
        ModConfig config = WheelOfGiftsMod.config();
        PlayerGiftData data = dataStore.get(player, config);
        source.method_9226(() -> class_2561.method_43470("✦ Pity Protection").method_27695(class_124.field_1065, class_124.field_1067), false);
        source.method_9226(() -> class_2561.method_43470("Epic+: " + remaining(config.epicPity, data.spinsSinceEpic)
                + " spin(s)  |  Legendary+: " + remaining(config.legendaryPity, data.spinsSinceLegendary)
                + "  |  Mythic: " + remaining(config.mythicPity, data.spinsSinceMythic))
                .method_27692(class_124.field_1054), false);
        return 1;
    }

    /**
     * Each rarity's share is its weight divided by the sum of all weights; with weights summing to
     * 200, a weight of 50 prints 25.00%.
     */
    private static int odds(class_2168 source) {
        ModConfig config = WheelOfGiftsMod.config();
        // Summed once up front so each percentage below uses the same total.
        int total = Arrays.stream(Rarity.values())
                .mapToInt(rarity -> config.weightFor(rarity.id())).sum();
        source.method_9226(() -> class_2561.method_43470("✦ Published Spin Odds").method_27695(class_124.field_1065, class_124.field_1067), false);
        for (Rarity rarity : Rarity.values()) {
            // Math.max(1, total) avoids division by zero when every weight is 0, in which case
            // each rarity prints 0.00%.
            double percentage = 100.0D * config.weightFor(rarity.id()) / Math.max(1, total);
            // Locale.ROOT keeps the decimal point as "." whatever the server's default locale is.
            source.method_9226(() -> class_2561.method_43470(String.format(Locale.ROOT, "%s: %.2f%%",
                    rarity.displayName(), percentage)).method_27692(rarity.color()), false);
        }
        source.method_9226(() -> class_2561.method_43470("Every result is selected server-side. Pity: "
                + config.epicPity + " Epic+, " + config.legendaryPity + " Legendary+, "
                + config.mythicPity + " Mythic.").method_27692(class_124.field_1080), false);
        return 1;
    }

    /**
     * Only lists prices read from the config; nothing is bought here.
     */
    private static int shop(class_2168 source) {
        ModConfig config = WheelOfGiftsMod.config();
        source.method_9226(() -> class_2561.method_43470("✦ Essence Shop").method_27695(class_124.field_1065, class_124.field_1067), false);
        source.method_9226(() -> class_2561.method_43470("/gift shop buy spin — " + config.boughtSpinEssenceCost
                + " Essence").method_27692(class_124.field_1054), false);
        source.method_9226(() -> class_2561.method_43470("/gift shop buy epic <id> — "
                + config.epicChoiceEssenceCost + " Essence").method_27692(class_124.field_1076), false);
        source.method_9226(() -> class_2561.method_43470("/gift shop buy legendary <id> — "
                + config.legendaryChoiceEssenceCost + " Essence").method_27692(class_124.field_1065), false);
        return 1;
    }

    /**
     * Both checks run before any change, so a refusal leaves the player's data untouched. Essence
     * is checked before the bank, so a player short on both sees the essence error.
     */
    private static int buySpin(class_2168 source, GiftDataStore dataStore) throws CommandSyntaxException {
        class_3222 player = source.method_9207();
        ModConfig config = WheelOfGiftsMod.config();
        PlayerGiftData data = dataStore.get(player, config);
        if (data.essence < config.boughtSpinEssenceCost) {
            source.method_9213(Messages.error("You need " + config.boughtSpinEssenceCost + " Essence."));
            return 0;
        }
        // With >=, a player at cap minus one can still buy up to exactly the cap, and a bank
        // already pushed above the cap by give_spins is refused.
        if (data.spins >= config.spinBankCap) {
            source.method_9213(Messages.error("Your spin bank is already full."));
            return 0;
        }
        data.essence -= config.boughtSpinEssenceCost;
        data.spins++;
        dataStore.markDirty();
        dataStore.saveIfDirty();
        source.method_9226(() -> Messages.line("Purchased 1 spin. Spins: " + data.spins
                + ", Essence: " + data.essence + "."), false);
        return 1;
    }

    /**
     * Only the epic and legendary shop paths call this, each fixing the rarity argument.
     */
    private static int buyPower(class_2168 source, GiftDataStore dataStore, Rarity rarity,
                                String powerId) throws CommandSyntaxException {
        class_3222 player = source.method_9207();
        ModConfig config = WheelOfGiftsMod.config();
        PlayerGiftData data = dataStore.get(player, config);
        Power power = PowerRegistry.find(powerId).orElse(null);
        // A known id of the wrong rarity gets the same error as an unknown one, so the epic path
        // cannot buy a legendary gift.
        if (power == null || power.rarity() != rarity) {
            source.method_9213(Messages.error("That is not a valid " + rarity.displayName() + " Gift."));
            return 0;
        }
        // Ownership is checked before cost, so an owned gift is refused without mentioning
        // essence.
        if (data.owns(power.id())) {
            source.method_9213(Messages.error("You already own " + power.displayName() + "."));
            return 0;
        }
        // Any rarity other than EPIC pays the legendary price; only EPIC and LEGENDARY reach this
        // method.
        int cost = rarity == Rarity.EPIC ? config.epicChoiceEssenceCost : config.legendaryChoiceEssenceCost;
        if (data.essence < cost) {
            source.method_9213(Messages.error("You need " + cost + " Essence."));
            return 0;
        }
        data.essence -= cost;
        data.unlockedPowers.add(power.id());
        dataStore.markDirty();
        dataStore.saveIfDirty();
        source.method_9226(() -> Messages.line("Unlocked " + power.displayName() + " for " + cost + " Essence."), false);
        return 1;
    }

    /**
     * Reports 1 whatever sendRandom does.
     */
    private static int whisper(class_2168 source, WhisperService whisperService,
                               WhisperService.Category category) throws CommandSyntaxException {
        whisperService.sendRandom(source.method_9207(), WheelOfGiftsMod.config(), category);
        return 1;
    }

    /**
     * Grants without charging essence and without any rarity restriction.
     */
    private static int grant(CommandContext<class_2168> context, class_3222 target,
                             String powerId, GiftDataStore dataStore) {
        Power power = PowerRegistry.find(powerId).orElse(null);
        if (power == null) {
            context.getSource().method_9213(Messages.error("Unknown Gift: " + powerId));
            return 0;
        }
        PlayerGiftData data = dataStore.get(target, WheelOfGiftsMod.config());
        // The return value of add alone decides the duplicate error; since add runs first, a new
        // id is already stored by the time success is reported.
        if (!data.unlockedPowers.add(power.id())) {
            context.getSource().method_9213(Messages.error(target.method_7334().name()
                    + " already owns " + power.displayName() + "."));
            return 0;
        }
        dataStore.markDirty();
        dataStore.saveIfDirty();
        context.getSource().method_9226(() -> Messages.line("Granted " + power.displayName()
                + " to " + target.method_7334().name() + "."), true);
        return 1;
    }

    /**
     * Builds the shrine key from the player's dimension string and the targeted block, so the same
     * block in another dimension is a separate shrine.
     */
    private static int setShrine(class_2168 source, GiftDataStore dataStore) throws CommandSyntaxException {
        class_3222 player = source.method_9207();
        class_2338 position = targetedBlock(player);
        if (position == null) {
            source.method_9213(Messages.error("Look directly at the block that should become the shrine."));
            return 0;
        }
        ShrineLocation shrine = new ShrineLocation(dimension(player), position);
        // A false result from addShrine is treated as the block already being a shrine, and
        // nothing is saved.
        if (!dataStore.addShrine(shrine)) {
            source.method_9213(Messages.error("That block is already a shrine."));
            return 0;
        }
        // Only saveIfDirty is called here, without a markDirty from this class.
        dataStore.saveIfDirty();
        source.method_9226(() -> Messages.line("Power Shrine created at " + coordinates(position) + "."), true);
        return 1;
    }

    /**
     * Mirrors setShrine: the key must match an existing shrine's dimension string and block
     * exactly for removal to succeed.
     */
    private static int removeShrine(class_2168 source, GiftDataStore dataStore) throws CommandSyntaxException {
        class_3222 player = source.method_9207();
        class_2338 position = targetedBlock(player);
        if (position == null) {
            source.method_9213(Messages.error("Look directly at the shrine block to remove it."));
            return 0;
        }
        ShrineLocation shrine = new ShrineLocation(dimension(player), position);
        if (!dataStore.removeShrine(shrine)) {
            source.method_9213(Messages.error("That block is not a configured shrine."));
            return 0;
        }
        dataStore.saveIfDirty();
        source.method_9226(() -> Messages.line("Power Shrine removed from " + coordinates(position) + "."), true);
        return 1;
    }

    /**
     * When there are no shrines the hint prints and the loop below adds nothing.
     */
    private static int listShrines(class_2168 source, GiftDataStore dataStore) {
        source.method_9226(() -> class_2561.method_43470("✦ Configured Power Shrines")
                .method_27695(class_124.field_1065, class_124.field_1067), false);
        if (dataStore.shrines().isEmpty()) {
            source.method_9226(() -> class_2561.method_43470("None. Look at a block and use /giftadmin shrine set.")
                    .method_27692(class_124.field_1080), false);
        }
        for (ShrineLocation shrine : dataStore.shrines()) {
            // Prints the stored dimension string and coordinates as they are kept on the shrine.
            source.method_9226(() -> class_2561.method_43470("• " + shrine.dimension + " @ "
                    + shrine.x + " " + shrine.y + " " + shrine.z).method_27692(class_124.field_1054), false);
        }
        return 1;
    }

    /**
     * Returns false when no shrine is stored, so with a shrine requirement enabled and no shrines
     * set, spin and equip are always refused. The comparison is inclusive and uses squared values,
     * so no square root is taken.
     */
    public static boolean nearShrine(class_3222 player, GiftDataStore dataStore, int distance) {
        String dimension = dimension(player);
        // Widening to double before multiplying keeps large limits from overflowing int; 50,000
        // squared would exceed the int range. A distance of 5 gives 25.
        double maximumSquared = distance * (double) distance;
        // Shrines count only when their dimension string equals the player's exactly.
        return dataStore.shrines().stream().anyMatch(shrine -> shrine.dimension.equals(dimension)
                && shrine.position().method_19770(player.method_73189()) <= maximumSquared);
    }

    /**
     * Gives the hit block's position only when the result is a class_3965 whose type is
     * field_1332; any other result yields null, which setShrine and removeShrine turn into an
     * error.
     */
    private static class_2338 targetedBlock(class_3222 player) {
        class_239 result = player.method_5745(8.0D, 0.0F, false);
        return result instanceof class_3965 blockHit && result.method_17783() == class_239.class_240.field_1332
                ? blockHit.method_17777()
                : null;
    }

    /**
     * The same derivation produces the string both when shrines are stored and when they are
     * matched, which keeps the equality checks consistent.
     */
    private static String dimension(class_3222 player) {
        return player.method_51469().method_27983().method_29177().toString();
    }

    /**
     * Space-separated components, for example "10 64 -3".
     */
    private static String coordinates(class_2338 position) {
        return position.method_10263() + " " + position.method_10264() + " " + position.method_10260();
    }

    /**
     * Never reports fewer than 1: with a threshold of 10, a count of 7 gives 3, while counts of 10
     * or 12 both give 1.
     */
    private static int remaining(int threshold, int current) {
        return Math.max(1, threshold - current);
    }
}
