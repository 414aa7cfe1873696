/*
 * Enforces a per-player attack cooldown on a Bukkit server and provides an admin command to manage
 * it. When a player damages an entity, that hit goes through and the player is put on a cooldown
 * list for a configured number of ticks. Any further hits by that player while on the list are
 * cancelled, optionally with a sound and a message. A scheduled task takes the player off the list
 * again. The /asl command reloads, toggles or shows the configuration held in the shared
 * configuration field, which both the listener and the command read on every call.
 */
package me.vgood.asl;

import java.util.ArrayList;
import java.util.List;

import net.gravitydevelopment.updater.Updater;

import org.bukkit.Sound;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitRunnable;

public class ASL extends JavaPlugin implements Listener {

    /**
     * Cached reference to the plugin's getConfig() object; it is reassigned on reload so that
     * later reads see the reloaded values.
     */
    private FileConfiguration configuration;
    /**
     * Players currently on cooldown. A player is added by their first hit and removed only by the
     * delayed task, so a player appears at most once at a time.
     */
    private List<Player> cannotAttack;

    @Override
    public void onEnable() {
        this.configuration = this.getConfig();
        this.cannotAttack = new ArrayList<>();
        this.getServer().getPluginManager().registerEvents(this, this);
        // The listener is registered even when the plugin starts disabled, so a toggle can turn it
        // on. The rest of the setup happens only when the plugin is enabled at startup.
        if (this.configuration.getBoolean("asl.settings.enabled")) {
            // With copyDefaults on, the next saveConfig() writes any keys missing from the file
            // using the bundled defaults.
            this.configuration.options().copyDefaults(true);
            this.saveConfig();
            if (this.configuration.getBoolean("asl.settings.update")) {
                new Updater(this, 269983, this.getFile(), Updater.UpdateType.DEFAULT, false);
            }
            this.getLogger().info(String.format("Enabled %s v%s", this.getDescription().getName(), this.getDescription().getVersion()));
        }
    }


    @EventHandler
    public void onEntityDamageByEntity(final EntityDamageByEntityEvent event) {

        // The flag is read on every event rather than cached, so a toggle command takes effect at
        // once without a restart.
        if (!this.configuration.getBoolean("asl.settings.enabled")) {
            return;
        }

        // Only direct player damagers count. For projectile hits Bukkit reports the projectile as
        // the damager, so those hits are not limited.
        if (!(event.getDamager() instanceof Player)) {
            return;
        }

        final Player player = (Player) event.getDamager();
        // Cancelled hits neither extend nor restart the cooldown. Example with delay 20: a hit at
        // tick 0 is allowed and starts the window, a hit at tick 10 is cancelled, and the first
        // hit after the task runs at tick 20 is allowed and opens a new window.
        if (!this.cannotAttack.contains(player)) {

            this.cannotAttack.add(player);

            // runTaskLater runs the task on the main server thread, so removing from the plain
            // ArrayList happens on the same thread as the event handler. The delay is read at the
            // moment of the first hit, so a reload only affects windows that start afterwards.
            new BukkitRunnable() {

                @Override
                public void run() {
                    cannotAttack.remove(player);
                }

            }.runTaskLater(this, this.configuration.getInt("asl.settings.delay"));
        } else {
            // Cancelling the event stops the damage from being applied to the target.
            event.setCancelled(true);

            if (this.configuration.getBoolean("asl.settings.sound.enabled")) {
                // Sound.valueOf needs the configured name to exactly match a Sound constant, or it
                // throws IllegalArgumentException. Volume and pitch are read as whole numbers and
                // widened to float.
                player.playSound(player.getLocation(), Sound.valueOf(this.configuration.getString("asl.settings.sound.sound")), this.configuration.getInt("asl.settings.sound.volume"), this.configuration.getInt("asl.settings.sound.pitch"));
            }

            if (this.configuration.getBoolean("asl.messages.cannotAttack.enabled")) {
                // Replacing & with § turns configured & colour codes into Minecraft formatting
                // codes.
                player.sendMessage(this.configuration.getString("asl.messages.cannotAttack.message").replace('&', '§'));
            }
        }
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] arguments) {
        // label is the name or alias the sender actually typed, so only the literal "asl", in any
        // case, is handled here.
        if (label.equalsIgnoreCase("asl")) {
            if (arguments.length == 0) {
                // Returning false after sending the configured usage makes Bukkit also print the
                // usage text from plugin.yml.
                sender.sendMessage(this.configuration.getString("asl.messages.usage").replace('&', '§'));
                return false;
            }

            if (arguments.length > 1) {
                sender.sendMessage(this.configuration.getString("asl.messages.usage").replace('&', '§'));
                return false;
            }

            // Always true at this point, because the zero-argument and many-argument cases have
            // already returned.
            if (arguments.length == 1) {
                if (arguments[0].equalsIgnoreCase("reload") || arguments[0].equalsIgnoreCase("rl")) {
                    // Access is granted by either the catch-all node or the node for this
                    // subcommand. The node names themselves are read from the configuration.
                    if (!sender.hasPermission(this.configuration.getString("asl.permissions.everything")) && !sender.hasPermission(this.configuration.getString("asl.permissions.commands.reload"))) {
                        sender.sendMessage(this.configuration.getString("asl.messages.noPermission").replace('&', '§'));
                    } else {
                        // Re-reads the file into getConfig(), the object that toggle's saveConfig()
                        // writes, so a toggle after a reload saves what was reloaded.
                        this.reloadConfig();
                        this.configuration = this.getConfig();
                        sender.sendMessage(this.configuration.getString("asl.messages.reload").replace('&', '§'));
                    }
                    // Returning true keeps Bukkit from also printing the command's usage text from
                    // plugin.yml.
                    return true;
                }

                if (arguments[0].equalsIgnoreCase("toggle") || arguments[0].equalsIgnoreCase("tog")) {
                    if (!sender.hasPermission(this.configuration.getString("asl.permissions.everything")) && !sender.hasPermission(this.configuration.getString("asl.permissions.commands.toggle"))) {
                        sender.sendMessage(this.configuration.getString("asl.messages.noPermission").replace('&', '§'));
                    } else {
                        // Flips the stored flag and writes it to disk, so the new state survives a
                        // restart.
                        this.configuration.set("asl.settings.enabled", !this.configuration.getBoolean("asl.settings.enabled"));
                        this.saveConfig();
                        // The reply is chosen from the state just written, so it reports the new
                        // state.
                        sender.sendMessage(this.configuration.getBoolean("asl.settings.enabled") ? this.configuration.getString("asl.messages.enablePlugin").replace('&', '§') : this.configuration.getString("asl.messages.disablePlugin").replace('&', '§'));
                    }
                    return true;
                }

                if (arguments[0].equalsIgnoreCase("version") || arguments[0].equalsIgnoreCase("ver")) {
                    if (!sender.hasPermission(this.configuration.getString("asl.permissions.everything")) && !sender.hasPermission(this.configuration.getString("asl.permissions.commands.version"))) {
                        sender.sendMessage(this.configuration.getString("asl.messages.noPermission").replace('&', '§'));
                    } else {
                        // %v is replaced with the version from plugin.yml before the colour codes
                        // are translated.
                        sender.sendMessage(this.configuration.getString("asl.messages.version").replaceAll("%v", this.getDescription().getVersion()).replace('&', '§'));
                    }
                    return true;
                }

                if (arguments[0].equalsIgnoreCase("configuration") || arguments[0].equalsIgnoreCase("config")) {
                    if (!sender.hasPermission(this.configuration.getString("asl.permissions.everything")) && !sender.hasPermission(this.configuration.getString("asl.permissions.commands.configuration"))) {
                        sender.sendMessage(this.configuration.getString("asl.messages.noPermission").replace('&', '§'));
                    } else {
                        // Prints most of the configuration as an indented, YAML-like tree. Message
                        // values are shown untranslated inside quotes, so their & codes remain
                        // visible.
                        sender.sendMessage("asl");
                        sender.sendMessage("  settings:");
                        sender.sendMessage(String.format("    enabled: %s", this.configuration.getBoolean("asl.settings.enabled")));
                        sender.sendMessage(String.format("    update: %s", this.configuration.getBoolean("asl.settings.update")));
                        sender.sendMessage(String.format("    delay: %s", this.configuration.getInt("asl.settings.delay")));
                        sender.sendMessage("    sound:");
                        sender.sendMessage(String.format("      enabled: %s", this.configuration.getBoolean("asl.settings.sound.enabled")));
                        sender.sendMessage(String.format("      sound: %s", this.configuration.getString("asl.settings.sound.sound")));
                        sender.sendMessage("  permissions:");
                        sender.sendMessage(String.format("    everything: %s", this.configuration.getString("asl.permissions.everything")));
                        sender.sendMessage("    commands:");
                        sender.sendMessage(String.format("      reload: %s", this.configuration.getString("asl.permissions.commands.reload")));
                        sender.sendMessage(String.format("      toggle: %s", this.configuration.getString("asl.permissions.commands.toggle")));
                        sender.sendMessage(String.format("      version: %s", this.configuration.getString("asl.permissions.commands.version")));
                        sender.sendMessage(String.format("      configuration: %s", this.configuration.getString("asl.permissions.commands.configuration")));
                        sender.sendMessage("  messages:");
                        sender.sendMessage(String.format("    noPermission: \"%s\"", this.configuration.getString("asl.messages.noPermission")));
                        sender.sendMessage(String.format("    usage: \"%s\"", this.configuration.getString("asl.messages.usage")));
                        sender.sendMessage(String.format("    enablePlugin: \"%s\"", this.configuration.getString("asl.messages.enablePlugin")));
                        sender.sendMessage(String.format("    disablePlugin: \"%s\"", this.configuration.getString("asl.messages.disablePlugin")));
                        sender.sendMessage(String.format("    version: \"%s\"", this.configuration.getString("asl.messages.version")));
                        sender.sendMessage(String.format("    reload: \"%s\"", this.configuration.getString("asl.messages.reload")));
                        sender.sendMessage("    cannotAttack:");
                        sender.sendMessage(String.format("      enabled: %s", this.configuration.getBoolean("asl.messages.cannotAttack.enabled")));
                        sender.sendMessage(String.format("      message: \"%s\"", this.configuration.getString("asl.messages.cannotAttack.message")));
                    }
                    return true;
                }
            }
        }
        // Reached for an unrecognised single subcommand, where no message of its own is sent and
        // Bukkit shows the plugin.yml usage instead.
        return false;
    }
}
