package com.lanvonix.helpers;

import android.text.TextUtils;
import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

import timber.log.Timber;

/**
 * Turns a Serializable object into a string and back: Java serialization, then Base64 without
 * line breaks. The Base64 alphabet has no comma, so the strings can be comma-joined.
 */
public final class ObjectSerializableHelper {

    private ObjectSerializableHelper() {
    }

    /**
     * Null in gives null out, as does a failure to serialize.
     */
    public static String objectToString(Serializable object) {
        if (object == null) {
            return null;
        }

        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            ObjectOutputStream out = new ObjectOutputStream(bytes);
            out.writeObject(object);
            out.close();
            return Base64.encodeToString(bytes.toByteArray(), Base64.NO_WRAP);
        } catch (IOException e) {
            Timber.e(e, null);
            return null;
        }
    }

    /**
     * Null or empty in gives null out, as does a string that does not decode to an object (for
     * example one written by an older version of its class).
     */
    public static Object stringToObject(String string) {
        if (TextUtils.isEmpty(string)) {
            return null;
        }

        try {
            ObjectInputStream in = new ObjectInputStream(
                    new ByteArrayInputStream(Base64.decode(string, Base64.NO_WRAP)));
            try {
                return in.readObject();
            } finally {
                in.close();
            }
        } catch (IOException | ClassNotFoundException | IllegalArgumentException e) {
            Timber.e(e, null);
            return null;
        }
    }
}
