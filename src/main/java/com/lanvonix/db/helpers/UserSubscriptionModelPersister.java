/*
 * Stores one SubscriptionModel in a text column by turning it into a string with
 * ObjectSerializableHelper and back on read; null handling is left to that helper.
 */
package com.lanvonix.db.helpers;

import com.lanvonix.db.models.SubscriptionModel;
import com.lanvonix.helpers.ObjectSerializableHelper;
import com.j256.ormlite.field.FieldType;
import com.j256.ormlite.field.SqlType;
import com.j256.ormlite.field.types.StringType;

public class UserSubscriptionModelPersister extends StringType {
	private static final UserSubscriptionModelPersister singleTon = new UserSubscriptionModelPersister();

	private UserSubscriptionModelPersister() {
		super(SqlType.STRING, new Class[]{String.class});
	}

	public static UserSubscriptionModelPersister getSingleton() {
		return singleTon;
	}

	@Override
	public Object javaToSqlArg(FieldType fieldType, Object javaObject) {
		// The cast throws ClassCastException if the field holds anything other than a
		// SubscriptionModel.
		return ObjectSerializableHelper.objectToString((SubscriptionModel) javaObject);
	}

	@Override
	public Object sqlArgToJava(FieldType fieldType, Object sqlArg, int columnPos) {
		// The result comes back as a plain Object, which ORMLite assigns to the SubscriptionModel
		// field.
		return ObjectSerializableHelper.stringToObject((String) sqlArg);
	}
}
