/*
 * Gson serializer that writes a Date as a JSON string in the pattern given at construction, using
 * the US locale.
 */
package com.lanvonix.rest.gson;

import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import timber.log.Timber;

public class DateSerializer implements JsonSerializer<Date> {

    private String pattern;

    public DateSerializer(String pattern) {
        this.pattern = pattern;
    }

    /**
     * A fresh SimpleDateFormat is built on each call so no formatter state is shared. Any
     * exception from formatting, such as a null date, is logged and null is returned in place of a
     * primitive.
     */
    @Override
    public JsonElement serialize(Date date, Type typeOfSrc, JsonSerializationContext context) {
        JsonPrimitive jsonPrimitive;
        try {
            SimpleDateFormat sdf = new SimpleDateFormat(pattern, Locale.US);
            jsonPrimitive = new JsonPrimitive(sdf.format(date));
        } catch (Exception e) {
            Timber.e(e, null);
            return null;
        }
        return jsonPrimitive;
    }
}
