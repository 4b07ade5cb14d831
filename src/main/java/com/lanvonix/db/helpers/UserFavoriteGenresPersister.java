/*
 * Stores a Set of GenreModel in one text column: each genre is turned into a string by
 * ObjectSerializableHelper and the strings are comma-joined, and reading splits on commas and
 * converts each part back. Null genres are dropped on write, and parts that convert to null are
 * dropped on read.
 */
package com.lanvonix.db.helpers;

import android.text.TextUtils;

import com.lanvonix.db.models.GenreModel;
import com.lanvonix.helpers.ObjectSerializableHelper;
import com.j256.ormlite.field.FieldType;
import com.j256.ormlite.field.SqlType;
import com.j256.ormlite.field.types.StringType;

import java.util.HashSet;
import java.util.Set;

public class UserFavoriteGenresPersister extends StringType {
	private static final UserFavoriteGenresPersister singleTon = new UserFavoriteGenresPersister();
	private static final String delimiter = ",";

	private UserFavoriteGenresPersister() {
		super(SqlType.STRING, new Class[]{String[].class});
	}

	public static UserFavoriteGenresPersister getSingleton() {
		return singleTon;
	}

	@Override
	public Object javaToSqlArg(FieldType fieldType, Object javaObject) {
		@SuppressWarnings("unchecked")
		Set<GenreModel> list = (Set<GenreModel>) javaObject;
		if (list == null) {
			return null;
		} else {
			// Collecting into a HashSet drops equal serialized strings, and the join order follows
			// the set's iteration order, not the input's.
			Set<String> serializedList = new HashSet<>(list.size());
			for (GenreModel genre : list) {
				if (genre != null) {
					serializedList.add(ObjectSerializableHelper.objectToString(genre));
				}
			}
			return TextUtils.join(delimiter, serializedList);
		}
	}

	@Override
	public Object sqlArgToJava(FieldType fieldType, Object sqlArg, int columnPos) {
		String string = (String) sqlArg;
		if (string == null) {
			return null;
		} else {
			// Each comma-separated part is converted on its own, so the string form of a genre
			// must not itself contain a comma.
			String[] parts = string.split(delimiter);
			Set<GenreModel> genres = new HashSet<>(parts.length);
			for (String part : parts) {
				GenreModel genre = (GenreModel) ObjectSerializableHelper.stringToObject(part);
				// Parts that convert to null are skipped rather than added.
				if (genre != null) {
					genres.add(genre);
				}
			}
			return genres;
		}
	}
}
