/*
 * Connects the mod's services to Fabric server events. A single GiftDataStore is shared by the
 * spin manager and the power service, and the command layer receives all four services. The store
 * loads player data when the server starts and saves it when the server stops. At the end of every
 * server tick the spin, power and whisper services are driven in that order. Join, disconnect,
 * damage, death and block-use events are forwarded to those services, each with the current
 * config.
 */
package dev.alnolix.wheelofgifts;

import dev.alnolix.wheelofgifts.command.GiftCommands;
import dev.alnolix.wheelofgifts.config.ModConfig;
import dev.alnolix.wheelofgifts.data.GiftDataStore;
import dev.alnolix.wheelofgifts.gift.PowerRegistry;
import dev.alnolix.wheelofgifts.service.PowerService;
import dev.alnolix.wheelofgifts.service.SpinManager;
import dev.alnolix.wheelofgifts.service.WhisperService;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.entity.event.v1.ServerLivingEntityEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.event.player.UseBlockCallback;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.minecraft.class_1269;
import net.minecraft.class_3222;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class WheelOfGiftsMod implements ModInitializer {
    public static final String MOD_ID = "wheel_of_gifts";
    public static final Logger LOGGER = LoggerFactory.getLogger(MOD_ID);

    /**
     * Declared volatile so that a new instance set by reloadConfig is visible to every thread that
     * reads it. The lambdas below read this field on each event instead of capturing it, so a
     * reload takes effect from the next event without re-registering anything.
     */
    private static volatile ModConfig config;
    /**
     * Holds no world data until SERVER_STARTED calls load, and its save does nothing before then,
     * so saves cannot happen before a world path is known.
     */
    private static final GiftDataStore DATA_STORE = new GiftDataStore();
    private static final SpinManager SPIN_MANAGER = new SpinManager(DATA_STORE);
    private static final PowerService POWER_SERVICE = new PowerService(DATA_STORE);
    private static final WhisperService WHISPER_SERVICE = new WhisperService();

    @Override
    public void onInitialize() {
        config = ModConfig.load();
        GiftCommands.register(DATA_STORE, SPIN_MANAGER, POWER_SERVICE, WHISPER_SERVICE);

        ServerLifecycleEvents.SERVER_STARTED.register(server -> {
            DATA_STORE.load(server);
            LOGGER.info("Wheel of Gifts is ready with {} registered powers.", PowerRegistry.all().size());
        });

        // Calls save rather than saveIfDirty, so the store is written on every shutdown. Only a
        // store that failed to load is skipped.
        ServerLifecycleEvents.SERVER_STOPPING.register(server -> DATA_STORE.save());

        // All three services get the same config instance within one tick, even if reloadConfig
        // runs between ticks.
        ServerTickEvents.END_SERVER_TICK.register(server -> {
            SPIN_MANAGER.tick(server, config);
            POWER_SERVICE.tick(server, config);
            WHISPER_SERVICE.tick(server, config);
        });

        ServerPlayConnectionEvents.JOIN.register((handler, sender, server) -> {
            // On join the power service runs before the spin manager, and on disconnect the spin
            // manager runs first.
            POWER_SERVICE.onJoin(handler.field_14140);
            SPIN_MANAGER.onJoin(handler.field_14140, config);
        });
        ServerPlayConnectionEvents.DISCONNECT.register((handler, server) -> {
            SPIN_MANAGER.onDisconnect(handler.field_14140);
            POWER_SERVICE.onDisconnect(handler.field_14140);
        });

        ServerLivingEntityEvents.AFTER_DAMAGE.register((entity, source, baseDamage, damageTaken, blocked) -> {
            // Combat is tagged only when the damage was not blocked and method_5529 on the source
            // returns something. That result is passed as the other party.
            if (!blocked && source.method_5529() != null) {
                POWER_SERVICE.tagCombat(entity, source.method_5529(), config);
            }
        });

        // Fabric cancels the death when an ALLOW_DEATH handler returns false, so a true result
        // from preventDeath keeps the entity alive.
        ServerLivingEntityEvents.ALLOW_DEATH.register((entity, source, amount) ->
            !POWER_SERVICE.preventDeath(entity, config)
        );

        UseBlockCallback.EVENT.register((player, world, hand, hitResult) -> {
            // Only the server side, with a class_3222 player, can start a spin. Every other case
            // returns field_5811, which is also the result for a block that is not a shrine.
            if (world.method_8608() || !(player instanceof class_3222 serverPlayer)) {
                return class_1269.field_5811;
            }
            // The dimension key's string form is compared with the stored shrine dimension by
            // exact equality, so stored values must use this same format.
            String dimension = world.method_27983().method_29177().toString();
            var position = new GiftDataStore.BlockPosView(
                hitResult.method_17777().method_10263(),
                hitResult.method_17777().method_10264(),
                hitResult.method_17777().method_10260()
            );
            if (!DATA_STORE.isShrine(dimension, position)) {
                return class_1269.field_5811;
            }
            // field_5812 is returned only after a spin has been started.
            SPIN_MANAGER.start(serverPlayer, config);
            return class_1269.field_5812;
        });
    }

    public static ModConfig config() {
        return config;
    }

    /**
     * ModConfig.load never throws. It returns defaults on any error, so reloading a broken file
     * replaces the current settings with defaults instead of keeping them.
     */
    public static void reloadConfig() {
        config = ModConfig.load();
    }
}
