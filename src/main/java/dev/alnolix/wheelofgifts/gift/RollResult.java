/*
 * Pairs a rolled power with the pity rule, if any, that set its minimum rarity; each Guarantee
 * carries a label for display.
 */
package dev.alnolix.wheelofgifts.gift;

public record RollResult(Power power, Guarantee guarantee) {
    public enum Guarantee {
        NONE(""),
        EPIC_PITY("Epic+ pity"),
        LEGENDARY_PITY("Legendary+ pity"),
        MYTHIC_PITY("Mythic pity");

        private final String displayName;

        Guarantee(String displayName) {
            this.displayName = displayName;
        }

        public String displayName() {
            return displayName;
        }
    }
}
