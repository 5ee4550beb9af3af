/*
 * Keeps every player's Gift record and the shrine list in one JSON file under the world save's
 * data directory. load reads that file when the server starts, and the data then lives in memory.
 * Callers change the PlayerGiftData objects returned by get, then use markDirty and saveIfDirty,
 * or save, to write the whole store through a temporary file. A failed read sets loadFailed, which
 * blocks all later saves so the unreadable file is preserved. Shrines match by dimension string
 * and exact block coordinates.
 */
package dev.alnolix.wheelofgifts.data;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import dev.alnolix.wheelofgifts.WheelOfGiftsMod;
import dev.alnolix.wheelofgifts.config.ModConfig;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.class_3222;
import net.minecraft.class_5218;
import net.minecraft.server.MinecraftServer;

public final class GiftDataStore {
    public record BlockPosView(int x, int y, int z) {}
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    private MinecraftServer server;
    private Path path;
    private StoreFile store = new StoreFile();
    /**
     * Set by any change made through this class or by markDirty, and cleared only by load and by a
     * successful save.
     */
    private boolean dirty;
    private boolean loadFailed;

    public void load(MinecraftServer server) {
        this.server = server;
        this.path = server.method_27050(class_5218.field_24188).resolve("data").resolve("wheel-of-gifts.json");
        // The store is reset before reading so that nothing from an earlier load carries over.
        store = new StoreFile();
        loadFailed = false;
        try {
            Files.createDirectories(path.getParent());
            if (Files.exists(path)) {
                StoreFile loaded = GSON.fromJson(Files.readString(path), StoreFile.class);
                // A null parse result, from an empty file, keeps the fresh empty store without
                // setting loadFailed. A later save can therefore overwrite that empty file.
                if (loaded != null) {
                    store = loaded;
                }
            }
        } catch (Exception exception) {
            loadFailed = true;
            WheelOfGiftsMod.LOGGER.error("Could not load player Gift data from {}. Existing file was left untouched.", path, exception);
        }
        // Also runs after a failed read, so the in-memory empty store has non-null collections.
        store.normalize();
        // Cleared even when normalize dropped bad shrine entries, so those removals reach disk
        // only with the next change.
        dirty = false;
    }

    /**
     * Refreshes the stored name and grants any daily spins that are due, marking the store dirty
     * when either changes. The current date is taken in the configured time zone, so the daily
     * rollover follows that zone and not the server's default.
     */
    public PlayerGiftData get(class_3222 player, ModConfig config) {
        PlayerGiftData result = get(player.method_5667());
        String name = player.method_7334().name();
        if (!name.equals(result.lastKnownName)) {
            result.lastKnownName = name;
            dirty = true;
        }
        LocalDate today = LocalDate.now(config.zoneId());
        if (result.accrueDailySpins(config, today)) {
            dirty = true;
        }
        return result;
    }

    public PlayerGiftData get(UUID playerId) {
        // Players are keyed by their UUID string. Creating a new record marks the store dirty, so
        // even an untouched new player gets saved.
        PlayerGiftData data = store.players.computeIfAbsent(playerId.toString(), ignored -> {
            dirty = true;
            return new PlayerGiftData();
        });
        // Normalizes on every lookup, so returned records never have null collections or negative
        // counters.
        data.normalize();
        return data;
    }

    public List<ShrineLocation> shrines() {
        // Returns the live list. Edits made through it do not set dirty, so callers must use
        // markDirty.
        return store.shrines;
    }

    public boolean addShrine(ShrineLocation shrine) {
        // Duplicates are checked with ShrineLocation's equals, and add runs only when the entry is
        // absent.
        boolean changed = !store.shrines.contains(shrine) && store.shrines.add(shrine);
        // Uses |= so that a false result never clears a dirty flag that is already set.
        dirty |= changed;
        return changed;
    }

    public boolean removeShrine(ShrineLocation shrine) {
        boolean changed = store.shrines.remove(shrine);
        dirty |= changed;
        return changed;
    }

    public void markDirty() {
        dirty = true;
    }

    public void saveIfDirty() {
        if (dirty) {
            save();
        }
    }

    public void save() {
        // Does nothing before load has run, or after a failed load, so the empty store never
        // replaces a file that could not be read.
        if (server == null || path == null || loadFailed) {
            return;
        }
        try {
            Files.createDirectories(path.getParent());
            Path temporary = path.resolveSibling(path.getFileName() + ".tmp");
            Files.writeString(temporary, GSON.toJson(store));
            try {
                Files.move(temporary, path, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
            } catch (IOException ignored) {
                // Fall back to a plain replace where atomic moves are unsupported
                Files.move(temporary, path, StandardCopyOption.REPLACE_EXISTING);
            }
            // Cleared only after the move succeeds. If both moves fail, the IOException is logged
            // and dirty stays true, so the next saveIfDirty tries again.
            dirty = false;
        } catch (IOException exception) {
            WheelOfGiftsMod.LOGGER.error("Could not save player Gift data to {}", path, exception);
        }
    }

    public boolean isShrine(String dimension, BlockPosView position) {
        // A linear scan over all shrines that needs an exact match on dimension and on all three
        // coordinates.
        return store.shrines.stream().anyMatch(shrine ->
            shrine.dimension.equals(dimension)
                && shrine.x == position.x() && shrine.y == position.y() && shrine.z == position.z());
    }

    /**
     * The JSON layout. Gson maps these fields by name, so renaming a field would stop existing
     * files from loading it.
     */
    private static final class StoreFile {
        int schemaVersion = 1;
        Map<String, PlayerGiftData> players = new LinkedHashMap<>();
        List<ShrineLocation> shrines = new ArrayList<>();

        void normalize() {
            if (players == null) players = new LinkedHashMap<>();
            if (shrines == null) shrines = new ArrayList<>();
            players.values().forEach(PlayerGiftData::normalize);
            // Removes entries with a null dimension so that isShrine's dimension.equals call never
            // runs on null.
            shrines.removeIf(shrine -> shrine == null || shrine.dimension == null);
        }
    }
}
