// Stand-in for the server API's Material: the block types that config.yml names.
package org.bukkit;

import java.util.Arrays;

public enum Material {
    STONE, COAL_ORE, IRON_ORE, OAK_LOG, BIRCH_LOG;

    public static Material getMaterial(String name) {
        return Arrays.stream(values()).filter(material -> material.name().equals(name)).findFirst().orElse(null);
    }
}
