// Stand-in for the server API's Block: a block of a type at a location.
package org.bukkit.block;

import org.bukkit.Location;
import org.bukkit.Material;

public record Block(Material getType, Location getLocation) {
}
