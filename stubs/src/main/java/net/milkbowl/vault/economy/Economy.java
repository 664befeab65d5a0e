// Stand-in for the economy API's Economy, with a small working economy behind it: a balance per player.
package net.milkbowl.vault.economy;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import org.bukkit.OfflinePlayer;

public class Economy {
    private final Map<UUID, Double> balances = new HashMap<>();

    // A deposit adds to the balance. A negative amount is refused, as an economy plugin does.
    public EconomyResponse depositPlayer(OfflinePlayer player, double amount) {
        if (amount < 0) {
            return new EconomyResponse("Cannot deposit negative funds");
        }
        balances.merge(player.getUniqueId(), amount, Double::sum);
        return new EconomyResponse(null);
    }

    public double getBalance(OfflinePlayer player) {
        return balances.getOrDefault(player.getUniqueId(), 0.0);
    }
}
