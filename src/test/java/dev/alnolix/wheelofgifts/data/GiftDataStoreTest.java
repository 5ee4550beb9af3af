/*
 * Loads a GiftDataStore from a world folder under target/games, one folder per case, and checks
 * how it treats the file's contents: broken JSON loads as empty and is not written over, nulls and
 * negatives in player records are filled, and shrines are keyed by dimension and block. The one
 * store instance is reloaded by each load call.
 */
package dev.alnolix.wheelofgifts.data;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.UUID;

import net.minecraft.class_2338;
import net.minecraft.server.MinecraftServer;

import org.junit.jupiter.api.Test;

class GiftDataStoreTest {
    private static final String OVERWORLD = "minecraft:overworld";
    private final GiftDataStore store = new GiftDataStore();

    /** Loads the store from a world whose data file holds the text, or has no data file for null. */
    private Path load(String name, String text) throws IOException {
        Path world = Path.of("target", "games", name, "world");
        Path file = world.resolve("data/wheel-of-gifts.json");
        Files.createDirectories(file.getParent());
        // Removing any file left by an earlier run keeps the null case truly without a file.
        Files.deleteIfExists(file);
        if (text != null) {
            Files.writeString(file, text);
        }
        // The store is given the world folder through the server object.
        store.load(new MinecraftServer(world, System.out));
        return file;
    }

    @Test
    void aBrokenFileLoadsEmptyAndIsNeverSavedOver() throws IOException {
        Path file = load("store-broken", "{\"players\": ");
        UUID id = UUID.randomUUID();
        // An id absent from the data gives a record with 0 spins.
        assertEquals(0, store.get(id).spins);
        // Neither saveIfDirty nor save rewrites a file that failed to load.
        store.saveIfDirty();
        store.save();
        assertEquals("{\"players\": ", Files.readString(file));
        // A world with no data file loads with no shrines.
        load("store-missing", null);
        assertTrue(store.shrines().isEmpty());
    }

    @Test
    void fieldsLeftNullOrNegativeByTheFileAreFilled() throws IOException {
        UUID id = UUID.randomUUID();
        // The file sets spins to -4 and leaves the gift list, the equipped gift and the shrine
        // list null.
        load("store-null", "{\"players\": {\"" + id + "\": {\"spins\": -4, \"unlockedPowers\": null, \"equippedPower\": null}}, \"shrines\": null}");
        PlayerGiftData data = store.get(id);
        // -4 is raised to 0, the null list becomes empty and the null equipped gift becomes an
        // empty string.
        assertEquals(0, data.spins);
        assertTrue(data.unlockedPowers.isEmpty());
        assertEquals("", data.equippedPower);
        assertTrue(store.shrines().isEmpty());
    }

    @Test
    void aShrineIsOnePerBlockAndDimensionAndOneWithoutADimensionIsDropped() throws IOException {
        load("store-shrines", "{\"shrines\": [{\"dimension\": null, \"x\": 1, \"y\": 2, \"z\": 3},"
                + " {\"dimension\": \"" + OVERWORLD + "\", \"x\": 4, \"y\": 63, \"z\": 5}]}");
        // The shrine with a null dimension is dropped on load, leaving only the overworld one.
        assertEquals(1, store.shrines().size());
        // Adding returns false for a shrine already present at the same dimension and block, and
        // true for the same coordinates in another dimension.
        assertFalse(store.addShrine(new ShrineLocation(OVERWORLD, new class_2338(4, 63, 5))));
        assertTrue(store.addShrine(new ShrineLocation("minecraft:the_nether", new class_2338(4, 63, 5))));
        // After removal the overworld block is no longer a shrine, while the nether one at the
        // same coordinates still is.
        assertTrue(store.removeShrine(new ShrineLocation(OVERWORLD, new class_2338(4, 63, 5))));
        assertFalse(store.isShrine(OVERWORLD, new GiftDataStore.BlockPosView(4, 63, 5)));
        assertTrue(store.isShrine("minecraft:the_nether", new GiftDataStore.BlockPosView(4, 63, 5)));
    }
}
