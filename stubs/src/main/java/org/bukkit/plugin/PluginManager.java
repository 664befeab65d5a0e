// Stand-in for the server API's PluginManager: the enabled plugins and the listeners they registered.
package org.bukkit.plugin;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.plugin.java.JavaPlugin;

public class PluginManager {
    private final Map<String, JavaPlugin> plugins = new LinkedHashMap<>();
    private final List<Listener> listeners = new ArrayList<>();

    public void addPlugin(JavaPlugin plugin) {
        plugins.put(plugin.getName(), plugin);
    }

    public JavaPlugin getPlugin(String name) {
        return plugins.get(name);
    }

    public List<JavaPlugin> getPlugins() {
        return new ArrayList<>(plugins.values());
    }

    public void registerEvents(Listener listener, JavaPlugin plugin) {
        // The plugin argument is ignored, and disablePlugin leaves the listener registered; Bukkit
        // unregisters a plugin's listeners when the plugin is disabled.
        listeners.add(listener);
    }

    public void disablePlugin(JavaPlugin plugin) {
        plugins.values().remove(plugin);
        plugin.onDisable();
    }

    // Hands the event to each @EventHandler method that takes its type.
    public void callEvent(Object event) {
        for (Listener listener : listeners) {
            for (Method method : listener.getClass().getMethods()) {
                if (method.isAnnotationPresent(EventHandler.class) && method.getParameterTypes()[0].isInstance(event)) {
                    try {
                        method.invoke(listener, event);
                    } catch (ReflectiveOperationException e) {
                        System.out.println("Could not pass " + event.getClass().getSimpleName() + ": " + e.getCause());
                    }
                }
            }
        }
    }
}
