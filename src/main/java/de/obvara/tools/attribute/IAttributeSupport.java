package de.obvara.tools.attribute;

/**
 * Something that carries attributes: values stored under keys.
 */
public interface IAttributeSupport {
	/**
	 * @return The value stored under {@code key}, or null if none is.
	 */
	Object getAttribute(Object key);

	/**
	 * @return The value that was stored under {@code key}, or null if none was.
	 */
	Object removeAttribute(Object key);

	/**
	 * @return The value that was stored under {@code key} before, or null if none was.
	 */
	Object setAttribute(Object key, Object value);
}
