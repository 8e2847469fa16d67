/*
 * Recycles EventRecord objects through SimplePool and clears a record's parameters when it is
 * released. asPool returns a new adapter on each call, but every adapter works on the one static
 * pool.
 */
package com.vallaria.overseasdk.analyze;

import com.vallaria.overseasdk.analyze.pool.SimplePool;

public final class EventPool extends SimplePool<EventRecord> {

    private static EventPool instance = new EventPool();

    @Override
    protected final void reset(final EventRecord record) {
        record.getParams().clear();
    }

    @Override
    protected final EventRecord create() {
        return new EventRecord();
    }

    public static SimplePool.IPool<EventRecord> asPool() {
        return new SimplePool.IPool<EventRecord>() {
            @Override
            public final EventRecord poll() {
                return instance.acquire();
            }

            @Override
            public final void recycle(final EventRecord record) {
                instance.release(record);
            }
        };
    }
}
