package org.bukkit;

/** Stand-in for the Bukkit API's sounds: the ones that ASL's config.yml files name. */
public enum Sound {
	NOTE_BASS, VILLAGER_NO
}
