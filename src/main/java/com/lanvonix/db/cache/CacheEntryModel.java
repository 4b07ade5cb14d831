/*
 * Maps one cached result to a row of cache_entries: a unique key, the time it was stored, a
 * serialized map of extra objects, and a lazily loaded collection of its CacheDataModel rows.
 */
package com.lanvonix.db.cache;

import com.j256.ormlite.dao.ForeignCollection;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.HashMap;

@DatabaseTable(tableName = "cache_entries")
public class CacheEntryModel {
	@DatabaseField(generatedId = true)
	private int id;

	/**
	 * Unique and indexed because CacheUtils looks up and replaces entries by key, and a second
	 * save for the same key deletes the first.
	 */
	@DatabaseField(canBeNull = false, index = true, unique = true)
	private String key;

	/**
	 * Milliseconds from SystemClock.elapsedRealtime when the entry was saved; CacheUtils compares
	 * it with that clock, not with wall-clock time.
	 */
	@DatabaseField(canBeNull = false, columnName = "in_dts")
	private long inDTS;

	/**
	 * The whole map is Java-serialized into one column, so every value must be Serializable and
	 * the map is read back in full.
	 */
	@DatabaseField(columnName = "objects_map", dataType = DataType.SERIALIZABLE)
	private HashMap<String, Serializable> objectsMap;

	/**
	 * Not eager, so data rows are queried when the collection is used, not when the entry is
	 * loaded; they point back through cache_entry_id.
	 */
	@ForeignCollectionField(eager = false)
	private ForeignCollection<CacheDataModel> data;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public long getInDTS() {
		return inDTS;
	}

	public void setInDTS(long inDTS) {
		this.inDTS = inDTS;
	}

	public HashMap<String, Serializable> getObjectsMap() {
		return objectsMap;
	}

	public void setObjectsMap(HashMap<String, Serializable> objectsMap) {
		this.objectsMap = objectsMap;
	}

	public ForeignCollection<CacheDataModel> getData() {
		return data;
	}

	public void setData(ForeignCollection<CacheDataModel> data) {
		this.data = data;
	}
}
