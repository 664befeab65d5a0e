// Stand-in for the server API's Entity: a mob, a player or a projectile in the world.
package org.bukkit.entity;

import org.bukkit.Location;
import org.bukkit.event.entity.EntityDamageByEntityEvent;

public class Entity {
    private final EntityType type;
    private final Location location;
    private final EntityDamageByEntityEvent lastDamageCause;

    public Entity(EntityType type, Location location, EntityDamageByEntityEvent lastDamageCause) {
        this.type = type;
        this.location = location;
        this.lastDamageCause = lastDamageCause;
    }

    public EntityType getType() {
        return type;
    }

    public Location getLocation() {
        return location;
    }

    public EntityDamageByEntityEvent getLastDamageCause() {
        return lastDamageCause;
    }
}
