/*
 * Sets the tab order of an editor form from the insertion order of a LinkedHashMap of inputs, and
 * hands every other focus question to a wrapped default policy. Forward and backward moves are
 * looked up in the ordered array by identity; the first, last and default components always come
 * from the default policy.
 */
package com.braretro.oms.guiom.panel;

import java.awt.Component;
import java.awt.Container;
import java.awt.FocusTraversalPolicy;
import java.util.Iterator;
import java.util.LinkedHashMap;

/**
 * This class will take the order of the input parameter LinkedHashMap to define a particular
 * tabbing order.
 * It falls back to the default policy outside of that order.
 * 
 */
public class InstanceEditorFocusTraversalPolicy extends FocusTraversalPolicy {

	Component[] components;

	private FocusTraversalPolicy defpolicy;

	public InstanceEditorFocusTraversalPolicy(FocusTraversalPolicy defaultPolicy,
			LinkedHashMap<String, Component> inputs) {
		defpolicy = defaultPolicy;
		Iterator<String> it = inputs.keySet().iterator();
		// The array is filled in the map's key iteration order, which for a LinkedHashMap is
		// insertion order; that order becomes the tab order.
		components = new Component[inputs.size()];
		int i = 0;
		while (it.hasNext()) {
			components[i++] = inputs.get(it.next());
		}
	}

	@Override
	public Component getComponentAfter(Container aContainer, Component aComponent) {
		for (int i = 0; i < components.length; i++) {
			// The last listed input has no successor here: with three inputs, tabbing from the
			// third falls through to the default policy.
			if (components[i] == aComponent && i + 1 < components.length) {
				return components[i + 1];
			}
		}
		return defpolicy.getComponentAfter(aContainer, aComponent);
	}

	@Override
	public Component getComponentBefore(Container aContainer, Component aComponent) {
		for (int i = 0; i < components.length; i++) {
			// Likewise, moving back from the first listed input, or from any component not listed,
			// is left to the default policy.
			if (components[i] == aComponent && i > 0) {
				return components[i - 1];
			}
		}
		return defpolicy.getComponentBefore(aContainer, aComponent);
	}

	@Override
	public Component getFirstComponent(Container aContainer) {
		return defpolicy.getFirstComponent(aContainer);
	}

	@Override
	public Component getLastComponent(Container aContainer) {
		return defpolicy.getLastComponent(aContainer);
	}

	@Override
	public Component getDefaultComponent(Container aContainer) {
		return defpolicy.getDefaultComponent(aContainer);
	}

}
