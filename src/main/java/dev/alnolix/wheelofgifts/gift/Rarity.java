/*
 * Ranks gift rarities from lowest to highest by declaration order, each with a display name, a
 * color and a duplicate-essence amount that rises with rank.
 */
package dev.alnolix.wheelofgifts.gift;

import java.util.Arrays;
import java.util.Locale;
import java.util.Optional;

import net.minecraft.class_124;

public enum Rarity {
    BASIC("Basic", class_124.field_1080, 1),
    CLASSIC("Classic", class_124.field_1060, 2),
    ADVANCED("Advanced", class_124.field_1075, 5),
    EPIC("Epic", class_124.field_1076, 15),
    LEGENDARY("Legendary", class_124.field_1065, 50),
    MYTHIC("Mythic", class_124.field_1061, 200);

    private final String displayName;
    private final class_124 color;
    private final int duplicateEssence;

    Rarity(String displayName, class_124 color, int duplicateEssence) {
        this.displayName = displayName;
        this.color = color;
        this.duplicateEssence = duplicateEssence;
    }

    public String id() {
        return name().toLowerCase(Locale.ROOT);
    }

    public String displayName() {
        return displayName;
    }

    public class_124 color() {
        return color;
    }

    public int duplicateEssence() {
        return duplicateEssence;
    }

    /**
     * Compares ordinals, so reordering the constants changes the pity minimums and the order in
     * which rollRarity accumulates weights.
     */
    public boolean atLeast(Rarity other) {
        return ordinal() >= other.ordinal();
    }

    /**
     * Matches against the lowercase id while ignoring case; unknown input gives an empty Optional.
     */
    public static Optional<Rarity> fromId(String id) {
        return Arrays.stream(values())
                .filter(rarity -> rarity.id().equalsIgnoreCase(id))
                .findFirst();
    }
}
