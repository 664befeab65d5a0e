// Stand-in for the server API's OfflinePlayer: what the economy keeps a balance for.
package org.bukkit;

import java.util.UUID;

public interface OfflinePlayer {
    UUID getUniqueId();
}
