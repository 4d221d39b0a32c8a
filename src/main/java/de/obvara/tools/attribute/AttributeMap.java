/*
 * Keeps attributes in a HashMap and returns the map's own results: the previous value on set or
 * remove, and null for a key never stored.
 */
package de.obvara.tools.attribute;

import java.util.HashMap;
import java.util.Map;

/**
 * Attributes kept in a map.
 */
public class AttributeMap implements IAttributeSupport {
	private Map<Object, Object> attributes = new HashMap<>();

	@Override
	public Object getAttribute(Object key) {
		return attributes.get(key);
	}

	@Override
	public Object removeAttribute(Object key) {
		return attributes.remove(key);
	}

	@Override
	public Object setAttribute(Object key, Object value) {
		return attributes.put(key, value);
	}
}
