// Stand-in for the server API's EntityType: the mobs that config.yml names, a player and an arrow.
package org.bukkit.entity;

import java.util.Arrays;

public enum EntityType {
    ZOMBIE, SKELETON, CREEPER, ARROW, PLAYER;

    public static EntityType fromName(String name) {
        return Arrays.stream(values()).filter(type -> type.name().equalsIgnoreCase(name)).findFirst().orElse(null);
    }
}
