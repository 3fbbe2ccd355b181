// Stand-in for a player on the stand-in server: has the permissions it joined with and prints what it is sent.
package standin;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import org.bukkit.entity.Player;

public class StandInPlayer implements Player {

	private final StandInServer server;
	private final String name;
	private final UUID id;
	final Set<String> permissions = new HashSet<String>();
	boolean online;

	StandInPlayer(StandInServer server, String name, UUID id) {
		this.server = server;
		this.name = name;
		this.id = id;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public UUID getUniqueId() {
		return id;
	}

	@Override
	public boolean isOnline() {
		return online;
	}

	@Override
	public void sendMessage(String message) {
		server.print("[" + name + "] " + message);
	}

	@Override
	public boolean hasPermission(String permission) {
		// Unlike Bukkit, permission defaults and op status grant nothing here.
		return permissions.contains(permission);
	}
}
