// Stand-in for the Bukkit API's PluginCommand: a command from plugin.yml, run by its executor.
package org.bukkit.command;

public final class PluginCommand extends Command {

	/**
	 * Null here; Bukkit starts it as the owning plugin.
	 */
	private CommandExecutor executor;

	public void setExecutor(CommandExecutor executor) {
		this.executor = executor;
	}

	public CommandExecutor getExecutor() {
		return executor;
	}

	@Override
	public boolean execute(CommandSender sender, String label, String[] args) {
		return executor != null && executor.onCommand(sender, this, label, args);
	}
}
