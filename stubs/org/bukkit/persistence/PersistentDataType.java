/* Stand-in for the server API, which the registries here do not serve. */
package org.bukkit.persistence;

/** The kind of value stored under a key; a lookup with another kind finds nothing. */
public final class PersistentDataType<T> {
    public static final PersistentDataType<String> STRING = new PersistentDataType<>(String.class);
    public static final PersistentDataType<Byte> BYTE = new PersistentDataType<>(Byte.class);

    private final Class<T> type;

    private PersistentDataType(Class<T> type) {
        this.type = type;
    }

    Class<T> type() {
        return type;
    }
}
