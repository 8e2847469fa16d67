/*
 * Converts EventRecord parameters to and from a JSON object string, which is the form
 * EventDatabase stores. Every value is written through toString, so after a round trip numbers
 * such as index come back as strings, and getIndex accepts either form.
 */
package com.vallaria.overseasdk.analyze;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public final class EventCodec {

    public EventCodec() {

    }

    public static String toJson(EventRecord record) {
        JSONObject object = new JSONObject();
        for (Map.Entry<String, Object> entry : record.getParams().entrySet()) {
            try {
                // A null value throws here, and that key is left out of the JSON rather than
                // failing the whole record.
                object.put(entry.getKey(), entry.getValue().toString());
            } catch (Exception e) {

            }
        }
        return object.toString();
    }

    public static EventRecord fromJson(String jsonEvent) {
        EventRecord event = EventPool.asPool().poll();
        Map<String, Object> params = new HashMap<>();
        JSONObject jsonObject;
        try {
            jsonObject = new JSONObject(jsonEvent);
        } catch (JSONException ex) {
            throw new RuntimeException("the str ev is not a valid jsonObject" + jsonEvent);
        }
        if (jsonObject.length() > 0) {
            Iterator<String> iterator = jsonObject.keys();
            while (iterator.hasNext()) {
                String key = iterator.next();
                params.put(key, jsonObject.opt(key));
            }
        }
        event.setParams(params);
        return event;
    }

    public static int getIndex(EventRecord record) {
        Object indexObj = record.getParams().get("index");
        // An index of 7 set by EventBuilder is an Integer. The same event read back from the
        // database holds "7", which Integer.valueOf parses.
        return indexObj.getClass().equals(String.class) ? Integer.valueOf((String) indexObj) : (int) indexObj;
    }
}
