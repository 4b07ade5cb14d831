/*
 * Maps a UserModel.LoginType field to an INTEGER column through the type's id, using one shared
 * ORMLite persister instance.
 */
package com.lanvonix.db.helpers;

import com.lanvonix.db.models.UserModel;
import com.j256.ormlite.field.FieldType;
import com.j256.ormlite.field.SqlType;
import com.j256.ormlite.field.types.IntegerObjectType;

public class LoginTypePersister extends IntegerObjectType {
	private static final LoginTypePersister singleTon = new LoginTypePersister();

	private LoginTypePersister() {
		super(SqlType.INTEGER, new Class[]{Integer.class});
	}

	public static LoginTypePersister getSingleton() {
		return singleTon;
	}

	@Override
	public Object javaToSqlArg(FieldType fieldType, Object javaObject) {
		// Null is kept as SQL NULL; otherwise only the id is stored, so ids must not change for
		// stored rows to map back to the same value.
		UserModel.LoginType loginType = (UserModel.LoginType) javaObject;
		if (loginType == null) {
			return null;
		} else {
			return loginType.getId();
		}
	}

	@Override
	public Object sqlArgToJava(FieldType fieldType, Object sqlArg, int columnPos) {
		// The column value arrives as an Integer and is turned back into a LoginType through
		// getById.
		Integer loginTypeId = (Integer) sqlArg;
		if (loginTypeId == null) {
			return null;
		} else {
			return UserModel.LoginType.getById(loginTypeId);
		}
	}
}
