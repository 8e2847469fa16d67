/*
 * Holds an event's named parameters in a map; printing the record yields EventCodec's JSON form.
 */
package com.vallaria.overseasdk.analyze;

import java.util.HashMap;
import java.util.Map;

public final class EventRecord {
    private Map<String, Object> params = new HashMap<String, Object>();

    /**
     * Stores the caller's map itself, not a copy.
     */
    public final void setParams(Map<String, Object> params) {
        this.params = params;
    }

    public final Map<String, Object> getParams() {
        return params;
    }

    @Override
    public final String toString() {
        return EventCodec.toJson(this);
    }
}
