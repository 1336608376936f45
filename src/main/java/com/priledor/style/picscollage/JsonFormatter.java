/*
 * Reindents JSON text with Gson when DebugLog2.prettyJsonEnabled is set. format applies this to a
 * JsonMap's toString output and returns the text "null" for a null map.
 */
package com.priledor.style.picscollage;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParser;

public final class JsonFormatter {
    public static String format(JsonMap jsonMap) {
        if (jsonMap == null) {
            return "null";
        }
        return prettyJson(jsonMap.toString());
    }

    public static String prettyJson(String json) {
        if (!DebugLog2.prettyJsonEnabled) {
            return json;
        }
        try {
            Gson gson = new GsonBuilder().setPrettyPrinting().create();
            new JsonParser();
            return gson.toJson(JsonParser.parseString(json));
        } catch (Exception e) {
            return json;
        }
    }
}
