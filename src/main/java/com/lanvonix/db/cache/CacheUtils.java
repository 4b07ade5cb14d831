/*
 * Stores cached results in the database as one cache_entries row per key plus child CacheDataModel
 * rows, and decides and enforces expiry. Writers call saveCacheEntry; readers call isCacheExpired
 * before getCacheEntry. Expiry compares the stored inDTS with SystemClock.elapsedRealtime, so
 * every stored timestamp must come from that clock. Each delete path removes the child data rows
 * by cache_entry_id before the entry row itself. Database errors are printed and swallowed, so
 * callers see null or nothing deleted rather than an exception.
 */
package com.lanvonix.db.cache;

import android.content.Context;
import android.os.SystemClock;
import android.text.format.DateUtils;
import android.util.TimingLogger;

import com.lanvonix.db.DatabaseHelper;
import com.lanvonix.db.DatabaseManager;
import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.misc.TransactionManager;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.PreparedDelete;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;

import java.io.Serializable;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Callable;

public class CacheUtils {
	public static boolean isCacheExpired(final Context context, final String key, final long cacheTime) {
		// A null key or a zero cacheTime counts as expired without touching the database, so
		// passing 0 always forces a refetch.
		if (key == null || cacheTime == 0) return true;

		CacheEntryModel cacheEntry = getCacheEntry(context, key);
		if (cacheEntry == null) return true;

		// elapsedRealtime restarts at boot, so an entry stamped before a reboot can have an inDTS
		// greater than now and then counts as expired. Example: with inDTS 10000 and cacheTime
		// 5000, now 16000 is past 15000 and the entry is expired, while at now 12000 it is fresh;
		// now equal to 15000 is still fresh.
		boolean isExpired = (SystemClock.elapsedRealtime() < cacheEntry.getInDTS()) || (SystemClock.elapsedRealtime() > cacheEntry.getInDTS() + cacheTime);
		// Expired entries are removed as a side effect, so a later getCacheEntry for the same key
		// returns null.
		if (isExpired) deleteCacheEntry(context, cacheEntry);
		return isExpired;
	}

	/**
	 * Returns the entry for key, or null when none exists or the query fails; key is a unique
	 * column, so at most one row can match.
	 */
	public static CacheEntryModel getCacheEntry(final Context context, final String key) {
		DatabaseHelper helper = DatabaseManager.getInstance(context).getHelper();
		CacheEntryModel cacheEntry = null;
		try {
			QueryBuilder<CacheEntryModel, Integer> queryBuilder = helper.getCacheEntryDao().queryBuilder();
			queryBuilder.where().eq("key", key);
			queryBuilder.limit(1l);
			PreparedQuery<CacheEntryModel> preparedQuery = queryBuilder.prepare();
			cacheEntry = helper.getCacheEntryDao().queryForFirst(preparedQuery);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return cacheEntry;
	}

	/**
	 * Deletes the data rows pointing at this entry first, then the entry itself; the two deletes
	 * are not wrapped in a transaction here.
	 */
	public static void deleteCacheEntry(final Context context, final CacheEntryModel cacheEntry) {
		final DatabaseHelper helper = DatabaseManager.getInstance(context).getHelper();
		try {
			DeleteBuilder<CacheDataModel, Integer> cacheDataDeleteBuilder = helper.getCacheDataDao().deleteBuilder();
			cacheDataDeleteBuilder.where().eq("cache_entry_id", cacheEntry.getId());
			PreparedDelete<CacheDataModel> cacheDataPreparedDelete = cacheDataDeleteBuilder.prepare();
			helper.getCacheDataDao().delete(cacheDataPreparedDelete);

			helper.getCacheEntryDao().deleteById(cacheEntry.getId());
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Same steps as the overload above, but takes only the id for callers that do not hold the
	 * loaded model.
	 */
	public static void deleteCacheEntry(final Context context, final int cacheEntryId) {
		final DatabaseHelper helper = DatabaseManager.getInstance(context).getHelper();
		try {
			DeleteBuilder<CacheDataModel, Integer> cacheDataDeleteBuilder = helper.getCacheDataDao().deleteBuilder();
			cacheDataDeleteBuilder.where().eq("cache_entry_id", cacheEntryId);
			PreparedDelete<CacheDataModel> cacheDataPreparedDelete = cacheDataDeleteBuilder.prepare();
			helper.getCacheDataDao().delete(cacheDataPreparedDelete);

			helper.getCacheEntryDao().deleteById(cacheEntryId);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Matches keys with SQL LIKE, so % and _ in key act as wildcards: "feed_%" removes every entry
	 * whose key is "feed" followed by at least one character. Ids are collected first, then data
	 * rows and entries are deleted by id list, all in one transaction.
	 */
	public static void deleteCacheEntries(final Context context, final String key) {
		final DatabaseHelper helper = DatabaseManager.getInstance(context).getHelper();
		try {
			TransactionManager.callInTransaction(helper.getConnectionSource(), new Callable<Void>() {
				@Override
				public Void call() throws Exception {
					ArrayList<Integer> ids = new ArrayList<Integer>();

					QueryBuilder<CacheEntryModel, Integer> cacheEntryQueryBuilder = helper.getCacheEntryDao().queryBuilder();
					// Selecting only the id column through a raw query returns each row as a
					// String array, hence the parse below.
					cacheEntryQueryBuilder.selectRaw("`cache_entries`.`id`");
					cacheEntryQueryBuilder.where().like("key", key);
					GenericRawResults<String[]> genericResults = helper.getCacheEntryDao().queryRaw(cacheEntryQueryBuilder.prepareStatementString());
					List<String[]> results = genericResults.getResults();
					for (int i = 0; i < results.size(); i++) {
						try {
							ids.add(Integer.parseInt(results.get(i)[0]));
						} catch (NumberFormatException e) {
							// skip rows whose id is not a number
						}
					}

					// When no key matches, return before building IN clauses from an empty list.
					if (ids.isEmpty()) return null;

					DeleteBuilder<CacheDataModel, Integer> cacheDataDeleteBuilder = helper.getCacheDataDao().deleteBuilder();
					cacheDataDeleteBuilder.where().in("cache_entry_id", ids);
					PreparedDelete<CacheDataModel> cacheDataPreparedDelete = cacheDataDeleteBuilder.prepare();
					helper.getCacheDataDao().delete(cacheDataPreparedDelete);

					DeleteBuilder<CacheEntryModel, Integer> cacheEntryDeleteBuilder = helper.getCacheEntryDao().deleteBuilder();
					cacheEntryDeleteBuilder.where().in("id", ids);
					PreparedDelete<CacheEntryModel> cacheEntryPreparedDelete = cacheEntryDeleteBuilder.prepare();
					helper.getCacheEntryDao().delete(cacheEntryPreparedDelete);

					return null;
				}
			});
		} catch (SQLException | android.database.SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Writes the entry and its data rows in one transaction and returns the reloaded entry, or
	 * null on failure. An existing entry for the key is replaced. cacheTimestamp must come from
	 * elapsedRealtime for the expiry checks to hold.
	 */
	public static CacheEntryModel saveCacheEntry(final Context context, final String key, final long cacheTimestamp, final HashMap<String, Serializable> objectsMap, final List<CacheDataModel> cacheData) {
		final DatabaseHelper helper = DatabaseManager.getInstance(context).getHelper();
		try {
			return TransactionManager.callInTransaction(helper.getConnectionSource(), new Callable<CacheEntryModel>() {
				@Override
				public CacheEntryModel call() throws Exception {
					// Deleting the old entry first, rather than updating it, also drops its old
					// data rows, which would otherwise stay attached to the key.
					CacheEntryModel existingEntry = getCacheEntry(context, key);
					if (existingEntry != null) deleteCacheEntry(context, existingEntry);
					CacheEntryModel cacheEntry = new CacheEntryModel();
					cacheEntry.setKey(key);
					cacheEntry.setInDTS(cacheTimestamp);
					cacheEntry.setObjectsMap(objectsMap);
					// The new model has id 0, so createOrUpdate inserts it and fills in the
					// generated id that the data rows need as their foreign key.
					helper.getCacheEntryDao().createOrUpdate(cacheEntry);
					for (CacheDataModel data : cacheData) {
						data.setCacheEntry(cacheEntry);
						helper.getCacheDataDao().createOrUpdate(data);
					}
					// Reloads the entry from the database before it is returned.
					helper.getCacheEntryDao().refresh(cacheEntry);
					return cacheEntry;
				}
			});
		} catch (SQLException | android.database.SQLException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Removes entries stamped at or after the current elapsedRealtime, as after a reboot, and
	 * entries at least one hour old, whatever cacheTime they were checked with, so a cache
	 * lifetime longer than an hour does not survive this sweep. The elapsed time is written to the
	 * log.
	 */
	public static void clearExpiredCacheEntries(final Context context) {
		TimingLogger timings = new TimingLogger("Lanvonix.Timing", CacheUtils.class.getSimpleName() + ".clearExpiredCacheEntries");
		final DatabaseHelper helper = DatabaseManager.getInstance(context).getHelper();
		try {
			TransactionManager.callInTransaction(helper.getConnectionSource(), new Callable<Void>() {
				@Override
				public Void call() throws Exception {
					QueryBuilder<CacheEntryModel, Integer> queryBuilder = helper.getCacheEntryDao().queryBuilder();
					// Example: at now 7200000 the cut-off is 3600000, so an entry with inDTS
					// 3600000 is deleted and one with 3600001 is kept.
					queryBuilder.where().ge("in_dts", SystemClock.elapsedRealtime()).or().le("in_dts", SystemClock.elapsedRealtime() - DateUtils.HOUR_IN_MILLIS);
					List<CacheEntryModel> cacheEntriesList = queryBuilder.query();
					if (cacheEntriesList != null && !cacheEntriesList.isEmpty()) {
						for (CacheEntryModel cacheEntry : cacheEntriesList) {
							deleteCacheEntry(context, cacheEntry);
						}
					}
					return null;
				}
			});
		} catch (SQLException | android.database.SQLException e) {
			e.printStackTrace();
		}
		timings.addSplit("completed");
		timings.dumpToLog();
	}
}
