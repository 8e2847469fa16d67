/*
 * Builds the parameter map of a new analytics event and puts it into a pooled EventRecord. create
 * fills in a persisted running index, a timestamp, the event name, a zero retry count, and any
 * stored svrId and roleId. obtain then attaches that map to a record taken from EventPool.
 */
package com.vallaria.overseasdk.analyze;

import android.content.Context;

import com.vallaria.support.utils.SharedPreferencesUtil;
import com.vallaria.support.utils.StringUtil;

import java.util.HashMap;

public final class EventBuilder {

    private HashMap<String, Object> params;

    EventBuilder() {
        params = new HashMap<>();
    }

    /**
     * Synchronized so that two callers cannot read the same stored index. If the stored value is
     * 5, this saves 6 and the event gets index 6.
     */
    public final static synchronized EventBuilder create(Context context, String eventName) {
        EventBuilder builder = new EventBuilder();
        int index = SharedPreferencesUtil.getSimpleInteger(context, LogConfig.logFileName, "index");
        SharedPreferencesUtil.saveSimpleInteger(context, LogConfig.logFileName, "index", index + 1);

        builder.params.put("index", index + 1);
        builder.params.put("ts", System.currentTimeMillis());
        builder.params.put("event", eventName);
        builder.params.put("retry", 0);
        String svrId = SharedPreferencesUtil.getSimpleString(context, LogConfig.logFileName, "svrId");
        String roleId = SharedPreferencesUtil.getSimpleString(context, LogConfig.logFileName, "roleId");
        if (!StringUtil.isEmpty(svrId)) {
            builder.params.put("svrId", svrId);
        }
        if (!StringUtil.isEmpty(roleId)) {
            builder.params.put("roleId", roleId);
        }
        return builder;
    }

    public final EventRecord obtain() {
        EventRecord event = EventPool.asPool().poll();
        event.setParams(this.params);
        return event;
    }
}
