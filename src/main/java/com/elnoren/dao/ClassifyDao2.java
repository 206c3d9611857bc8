/*
 * Declares classify-record operations keyed by a uuid string: resolving a uuid from a name,
 * optionally narrowed by an int type; listing catalogs with or without a type filter; and insert,
 * rename, delete and existence checks that report success as a boolean.
 */
package com.elnoren.dao;

import com.elnoren.document.Classify;

import java.util.List;

public interface ClassifyDao2 {
	public abstract String getUUID(final String name);
	public abstract String getUUID(final String name, final int type);


	public abstract Classify get(final String uuid);

	public abstract List<Classify> getCatalogs(final int type);

	public abstract List<Classify> getCatalogs();

	public abstract boolean insert(Classify classify);

	public boolean insertIfNotExist(Classify c);

	public abstract boolean delete(final String uuid);

	public abstract boolean update(final String uuid, final String name);

	public abstract boolean isExist(Classify classify);

	public abstract boolean isExist(String id);
}
