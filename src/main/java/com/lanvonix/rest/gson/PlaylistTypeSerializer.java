/*
 * Gson serializer that writes a PlaylistModel.Type as its numeric id, the form
 * PlaylistTypeDeserializer reads back.
 */
package com.lanvonix.rest.gson;

import com.lanvonix.db.models.PlaylistModel;
import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

public class PlaylistTypeSerializer implements JsonSerializer<PlaylistModel.Type> {

    @Override
    public JsonElement serialize(PlaylistModel.Type src, Type typeOfSrc, JsonSerializationContext context) {
        return new JsonPrimitive(src.getId());
    }
}
