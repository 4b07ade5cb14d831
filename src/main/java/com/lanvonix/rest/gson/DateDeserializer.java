/*
 * Gson deserializer that turns a JSON string into a Date, using the pattern given at construction
 * and the US locale.
 */
package com.lanvonix.rest.gson;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import timber.log.Timber;

public class DateDeserializer implements JsonDeserializer<Date> {

    private String pattern;

    public DateDeserializer(String pattern) {
        this.pattern = pattern;
    }

    /**
     * A fresh SimpleDateFormat is built on each call, so no formatter state is shared between
     * threads. A ParseException or any other exception thrown inside the try is logged and gives a
     * null Date instead of failing the whole parse.
     */
    @Override
    public Date deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {

        String date = json.getAsString();
        try {
            SimpleDateFormat sdf = new SimpleDateFormat(pattern, Locale.US);
            return sdf.parse(date);
        } catch (ParseException e) {
            Timber.e(e, null);
            return null;
        } catch (Exception e) {
            Timber.e(e, null);
            return null;
        }
    }
}
