package org.bukkit;

/** Stand-in for the Bukkit API's location: the console server has no world, so it holds nothing. */
public class Location {
}
