/*
 * A generic object pool that holds released objects only through weak references, so pooled
 * objects can still be garbage collected. Subclasses supply create for new objects and reset for
 * clearing released ones.
 */
package com.vallaria.overseasdk.analyze.pool;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicInteger;

public abstract class SimplePool<T> {

    private ArrayList<WeakReference<T>> items;
    private AtomicInteger count;

    public SimplePool() {
        items = new ArrayList<>();
        count = new AtomicInteger(0);
    }

    public final void release(final T object) {
        // At most 64 references are kept. Past that limit the object is simply not pooled, and it
        // is not reset either.
        if (count.get() < 64) {
            reset(object);
            items.add(new WeakReference<>(object));
            count.addAndGet(1);
        }
    }

    public final T acquire() {
        // skip references whose objects were already collected
        while (!items.isEmpty()) {
            WeakReference<T> reference = items.remove(0);
            count.getAndDecrement();
            if (reference != null && reference.get() != null) {
                return reference.get();
            }
        }
        // Reached when the list is empty or held only cleared references, which the loop has
        // already removed.
        return create();
    }

    protected abstract void reset(T t);

    protected abstract T create();

    public interface IPool<T> {
        T poll();

        void recycle(T t);
    }
}
