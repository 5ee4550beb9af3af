/*
 * Kinds of power; Power treats ACTIVE and HYBRID alike as active.
 */
package dev.alnolix.wheelofgifts.gift;

public enum PowerType {
    PASSIVE,
    ACTIVE,
    HYBRID
}
