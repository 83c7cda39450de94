package com.fentetra.sp;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The error listeners of each model, by model name. The engine and the optimiser report errors through
 * {@link #fireError(String, String)}: every listener of that model hears a <code>PropertyChangeEvent</code>
 * named "error" whose new value is the error text.
 */
public class SIMPROCInterface {

	private static final Map<String, List<PropertyChangeListener>> LISTENERS = new ConcurrentHashMap<>();

	/** userDir: the user's folder (fentetra.user.dir); the listeners need none. */
	public SIMPROCInterface(String userDir) {
	}

	public void addPropertyChangeListener(String modelName, PropertyChangeListener listener) {
		LISTENERS.computeIfAbsent(modelName, k -> new CopyOnWriteArrayList<>()).add(listener);
	}

	public void removePropertyChangeListener(String modelName, PropertyChangeListener listener) {
		List<PropertyChangeListener> list = LISTENERS.get(modelName);
		if (list != null) list.remove(listener);
	}

	public boolean hasListeners(String modelName) {
		List<PropertyChangeListener> list = LISTENERS.get(modelName);
		return list != null && !list.isEmpty();
	}

	public void removeAllListeners(String modelName) {
		LISTENERS.remove(modelName);
	}

	/**
	 * Tells every error listener of the model the error text.
	 */
	public static void fireError(String modelName, String text) {
		List<PropertyChangeListener> list = LISTENERS.get(modelName);
		if (list == null) return;
		PropertyChangeEvent event = new PropertyChangeEvent(modelName, "error", null, text);
		for (PropertyChangeListener listener : list) listener.propertyChange(event);
	}
}
