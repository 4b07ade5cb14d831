/*
 * Persists a List of String as one comma-joined text column and splits it back into an ArrayList
 * on read, using one shared instance.
 */
package com.lanvonix.db.helpers;

import android.text.TextUtils;

import com.j256.ormlite.field.FieldType;
import com.j256.ormlite.field.SqlType;
import com.j256.ormlite.field.types.StringType;

import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

public class StringListPersister extends StringType {
	private static final StringListPersister singleTon = new StringListPersister();
	private static final String delimiter = ",";

	private StringListPersister() {
		super(SqlType.STRING, new Class[]{String[].class});
	}

	public static StringListPersister getSingleton() {
		return singleTon;
	}

	@Override
	public Object javaToSqlArg(FieldType fieldType, Object javaObject) {
		@SuppressWarnings("unchecked")
		List<String> list = (List<String>) javaObject;
		// Null stays null, distinct from an empty list, which is stored as an empty string.
		// Elements are joined as they are, so an element holding a comma, as in ["a,b"], reads
		// back as two elements, ["a", "b"].
		if (list == null) {
			return null;
		} else {
			return TextUtils.join(delimiter, list);
		}
	}

	@Override
	public Object sqlArgToJava(FieldType fieldType, Object sqlArg, int columnPos) {
		String string = (String) sqlArg;
		if (string == null) {
			return null;
		} else {
			// split drops trailing empty strings, so ["a", ""] reads back as ["a"]. An empty list
			// is stored as "" and reads back as an empty list.
			String[] parts = string.isEmpty() ? new String[0] : string.split(delimiter);
			List<String> stringParts = new ArrayList<>(parts.length);
			for (String part : parts) {
				try {
					stringParts.add(part);
				} catch (NumberFormatException e) {
					Timber.e(e, null);
				}
			}
			return stringParts;
		}
	}
}
