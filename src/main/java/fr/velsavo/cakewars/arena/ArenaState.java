package fr.velsavo.cakewars.arena;

/**
 * States of an arena during its lifecycle.
 */
public enum ArenaState {
    /** Arena is disabled / not fully configured. */
    DISABLED,

    /** Waiting for players. */
    WAITING,

    /** Game is starting. */
    STARTING,

    /** Game in progress. */
    PLAYING,

    /** Game ended. */
    ENDING,

    /** Arena is being reset. */
    RESETTING
}
