// Stand-in for the server API's Player: an online player. Each message it gets is shown on standard output.
package org.bukkit.entity;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import net.md_5.bungee.api.ChatMessageType;
import net.md_5.bungee.api.chat.BaseComponent;
import org.bukkit.OfflinePlayer;
import org.bukkit.command.CommandSender;

public class Player extends Entity implements CommandSender, OfflinePlayer {
    private final String name;
    private final Map<String, Boolean> permissions;

    // A player starts with the permissions that plugin.yml grants by default; a setting for the player overrides them.
    public Player(String name, Map<String, Boolean> defaultPermissions) {
        super(EntityType.PLAYER, null, null);
        this.name = name;
        this.permissions = new HashMap<>(defaultPermissions);
    }

    public String getName() {
        return name;
    }

    public UUID getUniqueId() {
        return UUID.nameUUIDFromBytes(name.getBytes());
    }

    public boolean hasPermission(String permission) {
        return permissions.getOrDefault(permission, false);
    }

    public void setPermission(String permission, boolean value) {
        permissions.put(permission, value);
    }

    public void sendMessage(String message) {
        System.out.println("[" + name + "] " + message);
    }

    public Player spigot() {
        return this;
    }

    public void sendMessage(ChatMessageType type, BaseComponent... components) {
        String where = type == ChatMessageType.ACTION_BAR ? " action bar] " : "] ";
        System.out.println("[" + name + where + BaseComponent.toLegacyText(components));
    }
}
