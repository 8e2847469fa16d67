/*
 * Maps protobuf extensions to their values in one flat array. The keys sit sorted in the first
 * count slots and their values in the next count slots, in the same order. Lookups binary-search
 * the key half. Inserts shift both halves to keep them aligned and double the array when it is
 * full. Equality, hashing and toString walk the two halves by position.
 */
package com.squareup.wire;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * A (Extension,Object) map using a sorted array.
 */
final class ExtensionMap<T extends ExtendableMessage<?>> {
    /**
     * Layout is keys in [0, count) and values in [count, 2*count); any slots past that are spare
     * capacity.
     */
    private Object[] entries;
    private int count;

    private static final int UNIT = 1;

    public <E> ExtensionMap(Extension<T, E> extension, E value) {
        entries = new Object[2 * UNIT];
        entries[0] = extension;
        entries[UNIT] = value;
        count = UNIT;
    }

    public ExtensionMap(ExtensionMap<T> other) {
        // Cloning the array means a put on the copy does not disturb this map, though keys and
        // values themselves are shared.
        entries = other.entries.clone();
        count = other.count;
    }

    public int size() {
        return count;
    }

    public Extension<T, ?> getExtension(int i) {
        if ((i < 0) || (i >= count)) {
            throw new IndexOutOfBoundsException("" + i);
        }
        return (Extension<T, ?>) entries[i];
    }

    public Object getExtensionValue(int i) {
        if ((i < 0) || (i >= count)) {
            throw new IndexOutOfBoundsException("" + i);
        }
        // The value for key i is stored count slots after it.
        return entries[count + i];
    }

    public List<Extension<T, ?>> getExtensions() {
        List<Extension<T, ?>> list = new ArrayList<Extension<T, ?>>(count);
        for (int i = 0; i < count; ++i) {
            @SuppressWarnings("unchecked")
            Extension<T, ?> extension = (Extension<T, ?>) entries[i];
            list.add(extension);
        }
        return Collections.unmodifiableList(list);
    }

    /**
     * Returns the value for the specified extension, or null if not found.
     */
    @SuppressWarnings("unchecked")
    public <E> E get(Extension<T, E> extension) {
        // binarySearch needs the keys to be mutually Comparable and kept sorted, and it returns
        // -(insertion point) - 1 on a miss.
        int i = Arrays.binarySearch(entries, 0, count, extension);
        if (i < 0) {
            return null;
        }
        return (E) entries[count + i];
    }

    public <E> void put(Extension<T, E> extension, E value) {
        int i = Arrays.binarySearch(entries, 0, count, extension);
        if (i >= 0) {
            entries[count + i] = value;
        } else {
            // Recovers the insertion point. For example, i = -3 gives index 2.
            insert(extension, value, -(i + 1));
        }
    }

    private <E> void insert(Extension<T, E> extension, E value, int index) {
        Object[] newEntries = entries;
        // The array grows by doubling when it has no room for one more pair. For example, length 2
        // with count 1 needs 4, so it grows to 4.
        if (entries.length < 2 * (count + UNIT)) {
            newEntries = new Object[entries.length * 2];
            System.arraycopy(entries, 0, newEntries, 0, index);
        }
        if (index < count) {
            // Values from index on move right by two first, then keys from index on and the
            // earlier values move right by one. With keys [A,C] and values [a,c], inserting B at 1
            // yields [A,B,C,a,b,c].
            System.arraycopy(
                    entries, count + index,
                    newEntries, count + index + 2 * UNIT,
                    count - index);
            System.arraycopy(
                    entries, index,
                    newEntries, index + UNIT,
                    count);
        } else {
            // When appending, only the value half moves, one slot right, to free the slot for the
            // new key.
            System.arraycopy(entries, count, newEntries, count + UNIT, count);
        }
        count += UNIT;
        entries = newEntries;
        // count is already incremented, so the value lands in the enlarged value half.
        entries[index] = extension;
        entries[count + index] = value;
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof ExtensionMap<?>) {
            @SuppressWarnings("unchecked")
            ExtensionMap<T> other = (ExtensionMap<T>) o;
            if (count != other.count) {
                return false;
            }
            // Keys and values are compared slot by slot, which works because sorted order lines up
            // equal maps.
            for (int i = 0; i < 2 * count; ++i) {
                if (!entries[i].equals(other.entries[i])) {
                    return false;
                }
            }
            return true;
        }
        return false;
    }

    @Override
    public int hashCode() {
        int result = 0;
        for (int i = 0; i < 2 * count; ++i) {
            // Multiplying by 37 at each step makes the hash depend on slot order.
            result *= 37;
            result += entries[i].hashCode();
        }
        return result;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("{");
        String separator = "";
        for (int i = 0; i < count; ++i) {
            sb.append(separator);
            // Prints entries in sorted key order as tag=value, for example {5=foo, 7=bar}.
            sb.append(((Extension<?, ?>) entries[i]).getTag());
            sb.append("=");
            sb.append(entries[count + i]);
            separator = ", ";
        }
        sb.append("}");
        return sb.toString();
    }
}
