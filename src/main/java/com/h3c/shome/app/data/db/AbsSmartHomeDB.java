/*
 * Gives callers one process-wide database facade. newInstance must run with a Context before
 * getInstance returns anything but null. Every storage call then goes through the abstract save,
 * delete, update and find methods, which KjfDbAdapter implements.
 */
package com.h3c.shome.app.data.db;

import android.content.Context;

import java.util.List;

public abstract class AbsSmartHomeDB {
	
	private static AbsSmartHomeDB ashDB;
	
	
	public static AbsSmartHomeDB getInstance() {
		return ashDB;
	}
	
	public static void newInstance(Context context) {
		// Later calls are ignored, so the adapter keeps the Context from the first call.
		if (ashDB == null) {
			ashDB = new KjfDbAdapter(context);
		}
	}
	
	
	
	
	public abstract void save(Object object);
	public abstract void save(List<Object> objects);
	
	
	
 	
	public abstract void delete(Object object);
	public abstract void deleteById(Class<?> clazz, Object id);
	public abstract void deleteByWhere(Class<?> clazz, String strWhere);
	
	
	public abstract void update(Object object);
	public abstract void update(Object object, String strWhere);
	
	public abstract <T> List<T> findByWhere(Class<T> clazz, String strWhere);
	public abstract <T> List<T> findByWhere(Class<T> clazz, String strWhere, String orderBy);
	public abstract <T> List<T> findAll(Class<T> clazz, String orderBy);
	public abstract <T> List<T> findAll(Class<T> clazz);
	
	public abstract <T> T findWithManyToOneById(Object id, Class<T> clazz);
	public abstract <T> T findWithOneToManyById(Object id,Class<T> clazz);
}
