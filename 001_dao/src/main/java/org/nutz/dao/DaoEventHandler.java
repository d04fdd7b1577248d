/*
 * Declares two callbacks, before and after, each given a Dao, SQL name and object.
 */
package org.nutz.dao;

public interface DaoEventHandler {
	
	void before(Dao dao, String sqlName, Object obj);

	void after(Dao dao, String sqlName, Object obj);

}
