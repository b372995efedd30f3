package com.ta.audid.db;

import com.ta.audid.Variables;
import com.ta.audid.db.annotation.Column;
import com.ta.audid.db.annotation.Ingore;

public class Entity {
	@Ingore
	private static boolean cachedFlag = false;

	/**
	 * Mapped to the "_id" column; starts at -1, which SQLite never assigns as a rowid.
	 */
	@Column("_id")
	public long rowId = -1l;

	/**
	 * Save this entity into database
	 */
	public void save() {
		Variables.getInstance().getDbManager().save(this);
	}

	/**
	 * Delete this entity from database
	 */
	public void delete() {
		Variables.getInstance().getDbManager().delete(this);
	}
}
