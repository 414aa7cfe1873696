package org.bukkit;

/** Stand-in for the Bukkit API's chat colours: the ones ASL uses, as their section-sign codes. */
public enum ChatColor {
	DARK_GRAY('8'), GRAY('7');

	private final char code;

	ChatColor(char code) {
		this.code = code;
	}

	@Override
	public String toString() {
		return "§" + this.code;
	}
}
