// Stand-in for the Minecraft server's Bukkit API, not the real thing: the sounds the plugin names.
package org.bukkit;

public enum Sound {
    BLOCK_NOTE_BLOCK_PLING, ENTITY_ENDER_DRAGON_GROWL, ENTITY_EXPERIENCE_ORB_PICKUP, ENTITY_GENERIC_EAT,
    ENTITY_PLAYER_DEATH, ENTITY_VILLAGER_NO, UI_TOAST_CHALLENGE_COMPLETE
}
