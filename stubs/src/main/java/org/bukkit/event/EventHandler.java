// Stand-in for the server API's EventHandler: marks a listener's method that an event is handed to.
package org.bukkit.event;

@java.lang.annotation.Retention(java.lang.annotation.RetentionPolicy.RUNTIME)
public @interface EventHandler {
}
