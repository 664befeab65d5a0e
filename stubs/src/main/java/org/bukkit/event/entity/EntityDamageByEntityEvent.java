// Stand-in for the server API's EntityDamageByEntityEvent: an entity was hurt by another, the damager.
package org.bukkit.event.entity;

import org.bukkit.entity.Entity;

public record EntityDamageByEntityEvent(Entity getDamager) {
}
