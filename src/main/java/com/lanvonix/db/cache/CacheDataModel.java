package com.lanvonix.db.cache;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A data row of one cache entry. cache_entry_id is the column CacheUtils deletes by, and the
 * foreign field lets CacheEntryModel list its rows.
 */
@DatabaseTable(tableName = "cache_data")
public class CacheDataModel {
	@DatabaseField(generatedId = true)
	private int id;

	@DatabaseField(canBeNull = false, foreign = true, columnName = "cache_entry_id")
	private CacheEntryModel cacheEntry;

	public void setCacheEntry(CacheEntryModel cacheEntry) {
		this.cacheEntry = cacheEntry;
	}
}
