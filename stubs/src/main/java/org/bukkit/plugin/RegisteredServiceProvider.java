// Stand-in for the server API's RegisteredServiceProvider: a registered provider of a service.
package org.bukkit.plugin;

public record RegisteredServiceProvider<T>(T getProvider) {
}
