/*
 * Gson serializer that turns each Date into a string with a fixed pattern when the usage log is
 * written.
 */
package com.ixdalio.rx.rongxueanalytics.utils;

import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Writes dates in the usage log as "yyyy-MM-dd HH:mm:ss".
 */
public class DateSerializerUtil implements JsonSerializer<Date> {
    @Override
    public JsonElement serialize(Date src, Type typeOfSrc, JsonSerializationContext context) {
        // A new SimpleDateFormat is built on every call, so no formatter instance is shared
        // between threads. Time is in the default time zone, so the same instant prints
        // differently on devices in different zones.
        return new JsonPrimitive(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(src));
    }
}
