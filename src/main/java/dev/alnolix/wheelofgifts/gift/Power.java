/*
 * Immutable power entry; every type except PASSIVE, including HYBRID, counts as having an active
 * ability.
 */
package dev.alnolix.wheelofgifts.gift;

public record Power(
        String id,
        String displayName,
        Rarity rarity,
        PowerType type,
        String description,
        String limitation,
        int cooldownSeconds) {
    public boolean hasActiveAbility() {
        return type != PowerType.PASSIVE;
    }
}
