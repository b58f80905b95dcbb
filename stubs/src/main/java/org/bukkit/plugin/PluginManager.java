// Stand-in for Bukkit's PluginManager: knows the plug-ins by name and calls the
// @EventHandler methods of the registered listeners.
package org.bukkit.plugin;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.logging.Logger;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.plugin.java.JavaPlugin;

public class PluginManager {

	private static final Logger log = Logger.getLogger("Minecraft");
	private final Map<String, Plugin> plugins = new HashMap<>();
	private final Map<Listener, Plugin> listeners = new LinkedHashMap<>();

	public void addPlugin(Plugin plugin) {
		plugins.put(plugin.getName(), plugin);
	}

	public Plugin getPlugin(String name) {
		return plugins.get(name);
	}

	public void registerEvents(Listener listener, Plugin plugin) {
		listeners.put(listener, plugin);
	}

	public void enablePlugin(JavaPlugin plugin) {
		log.info("Enabling " + plugin.getName() + " v" + plugin.getDescription().getVersion());
		plugin.setEnabled(true);
	}

	public void disablePlugin(Plugin plugin) {
		if (plugin instanceof JavaPlugin && ((JavaPlugin) plugin).isEnabled()) {
			log.info("Disabling " + plugin.getName());
			listeners.values().removeIf(plugin::equals);
			((JavaPlugin) plugin).setEnabled(false);
		}
	}

	public void callEvent(Object event) {
		for (Map.Entry<Listener, Plugin> entry : new ArrayList<>(listeners.entrySet())) {
			for (Method method : entry.getKey().getClass().getMethods()) {
				// Handlers run in listener registration order, without Bukkit's priorities or its
				// skipping of cancelled events.
				if (method.isAnnotationPresent(EventHandler.class) && method.getParameterTypes()[0].isInstance(event)) {
					try {
						method.invoke(entry.getKey(), event);
					} catch (InvocationTargetException | IllegalAccessException e) {
						Throwable cause = e instanceof InvocationTargetException ? e.getCause() : e;
						// Only the cause is logged; Bukkit logs the full stack trace with the
						// message.
						log.severe("Could not pass " + event.getClass().getSimpleName() + " to " + entry.getValue().getName() + ": " + cause);
					}
				}
			}
		}
	}
}
