/*
 * Gson deserializer that reads a JSON number and maps it to a PlaylistModel.Type through
 * Type.getById, reversing PlaylistTypeSerializer; what getById returns for an unknown id becomes
 * the result.
 */
package com.lanvonix.rest.gson;

import com.lanvonix.db.models.PlaylistModel;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

public class PlaylistTypeDeserializer implements JsonDeserializer<PlaylistModel.Type> {

    @Override
    public PlaylistModel.Type deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        return PlaylistModel.Type.getById(json.getAsInt());
    }
}
