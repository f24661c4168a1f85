/*
 * Implements the database facade on a KJDB instance and forwards each save, delete, update and
 * find call unchanged. The constructor reads the schema version from a string resource. It gives
 * KJDB an upgrade listener that raises oldVersion by one on each loop pass and runs the migration
 * tied to the new value. Migrations rebuild tables by renaming, recreating from the entity class
 * and copying rows back. Each runs in its own transaction that logs any exception and rolls back
 * instead of throwing. isTableExist lets the gw rebuilds in updateTo5 and updateTo7 skip databases
 * without that table.
 */
package com.h3c.shome.app.data.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.h3c.shome.app.R;
import com.h3c.shome.app.data.entity.CapabilityRouterEntity;
import com.h3c.shome.app.data.entity.GWInfoEntity;

import java.util.List;

import org.kymjs.kjframe.KJDB;
import org.kymjs.kjframe.database.SqlBuilder;
import org.kymjs.kjframe.database.utils.TableInfo;
import org.kymjs.kjframe.utils.KJLoger;

class KjfDbAdapter extends AbsSmartHomeDB {

	private KJDB kjdb;
	
	/**
	 * Overwritten in the constructor before KJDB is created, so the 1 never reaches KJDB.
	 */
	private int version = 1;/**数据库版本号**/
	
	KjfDbAdapter(Context context) {
		// parseInt throws if the resource text is not an integer, which aborts construction.
		version = Integer.parseInt(context.getResources().getString(R.string.version_sqlite));
		kjdb = KJDB.create(context, false,version, new KJDB.DbUpdateListener() {

            @Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
				// 在这里进行表结构和表数据的迁移 
				 KJLoger.debug("-db is upgrade : oldversion=" + oldVersion + ",newversion=" + newVersion);
				// Walks one version at a time: for oldVersion 1 and newVersion 3, the passes run
				// case 2 and then case 3, and the loop stops once both equal 3.
				for (;;) {
	                if (newVersion == oldVersion) {
	                    break;
	                }
	                // The pre-increment makes each case name the version being reached; a value
	                // with no case, such as 4, falls to default and does nothing.
	                switch (++oldVersion) {
	                case 2:
	                	addGwColumns(db,"gw");
	                	break;
	                case 3:
	                	updateTo3(db);
	                	break;
	                case 6:
	                	updateTo6(db);
	                	break;
	                case 5:
	                	updateTo5(db);
	                	break;
	                case 7:
	                	updateTo7(db);
	                	break;
	                // Reaching 8 or 9 runs updateTo6, so the capability table is dropped and
	                // recreated empty again at those steps.
	                case 9:
	                case 8:
	                	updateTo6(db);
	                default:
	                    break;
	                }
	            }
			}
		});
	}
	/**
	 * 
	 * @param db
	 * 描述：版本3更新
	 */
	private void updateTo3(SQLiteDatabase db) {
		// A failed statement is caught and logged, so setTransactionSuccessful is skipped and
		// endTransaction rolls back, while the upgrade loop goes on to the next version.
		try {
			db.beginTransaction();

			String dropString = "drop table if exists version ";
			db.execSQL(dropString);

			db.setTransactionSuccessful();
		} catch (Exception e) {
			KJLoger.debug("####" + e.getMessage());
		} finally {
			db.endTransaction();
		}
		
	}
	/**
	 * 
	 * @param db
	 * 描述：修改用户路由器信息表
	 */
	private void updateTo5(SQLiteDatabase db) {
		// Returns early when gw is absent; no new gw is created in that case.
		boolean tableExist = isTableExist(db,"gw");
		if(!tableExist)return;
		try {
			
			db.beginTransaction();
			
			//更改表名
			db.execSQL(" drop table if exists gw_temp ");
        	// The drop just before this clears a leftover gw_temp so the rename cannot collide,
        	// and the old rows stay reachable under gw_temp while gw is recreated.
        	String sql = " alter table gw rename to gw_temp ";
			db.execSQL(sql);
			
			String dropString = " drop table if exists gw ";
			db.execSQL(dropString);

			// 创建新表
			TableInfo tableInfo = TableInfo.get(GWInfoEntity.class);
			tableInfo.propertyMap.values();
			// The create statement comes from GWInfoEntity's fields, so the new gw matches what
			// KJDB expects for that class.
			String creationSQL = SqlBuilder.getCreatTableSQL(GWInfoEntity.class);
			db.execSQL(creationSQL);
            //拷贝数据
	        String ins = "insert into gw  (gateWaySn,gateWayName,passwd,ipAddress,loginTime) select gateWaySn,gateWayName,passwd,ipAddress,loginTime from gw_temp";
	        db.execSQL(ins);
	        
			db.setTransactionSuccessful();
		} catch (Exception e) {
			KJLoger.debug("####" + e.getMessage());
		} finally {
			db.endTransaction();
		}
		
	}
	
	
	/**
	 * 
	 * @param db
	 * 描述：增加路由器能力表
	 */
	private void updateTo6(SQLiteDatabase db) {
		try {
			db.beginTransaction();

			// Drops any existing gwcapability rows; the table is recreated empty from
			// CapabilityRouterEntity.
			String dropString = " drop table if exists gwcapability ";
			db.execSQL(dropString);

			TableInfo tableInfo = TableInfo.get(CapabilityRouterEntity.class);
			tableInfo.propertyMap.values();
			String creationSQL = SqlBuilder.getCreatTableSQL(CapabilityRouterEntity.class);
			db.execSQL(creationSQL);

			db.setTransactionSuccessful();
		} catch (Exception e) {
			KJLoger.debug("####" + e.getMessage());
		} finally {
			db.endTransaction();
		}
		
	}

	
	/**
	 * 
	 * @param db
	 * 描述：重建路由器信息表并保留密码同步标志
	 */
	private void updateTo7(SQLiteDatabase db) {

		boolean tableExist = isTableExist(db,"gw");
		if(!tableExist)return;
		try {
			
			db.beginTransaction();
			
			//更改表名
			db.execSQL(" drop table if exists gw_temp ");
        	String sql = " alter table gw rename to gw_temp ";
			db.execSQL(sql);
			
			String dropString = " drop table if exists gw ";
			db.execSQL(dropString);

			// 创建新表
			TableInfo tableInfo = TableInfo.get(GWInfoEntity.class);
			tableInfo.propertyMap.values();
			String creationSQL = SqlBuilder.getCreatTableSQL(GWInfoEntity.class);
			db.execSQL(creationSQL);
            //拷贝数据
	        String ins = "insert into gw  (gateWaySn,gateWayName,passwd,ipAddress,loginTime,gwPasswdSyncFlag) select gateWaySn,gateWayName,passwd,ipAddress,loginTime,gwPasswdSyncFlag from gw_temp";
	        db.execSQL(ins);
	        
			db.setTransactionSuccessful();
		} catch (Exception e) {
			KJLoger.debug("####" + e.getMessage());
		} finally {
			db.endTransaction();
		}
	
	}
	/**
	 * 
	 * @param db
	 * @param tableName
	 * 描述：版本2更新
	 */
	private void addGwColumns(SQLiteDatabase db ,String tableName){
		
		try {
			db.beginTransaction();
			//更改表名
			String tempTableName = tableName + "_temp";
        	// tableName is concatenated into the SQL, so it must be a plain identifier; the
        	// upgrade passes gw.
        	String sql = "alter table " + tableName + " rename to " + tempTableName;
			db.execSQL(sql);
			// 删除并重新创建新表
			String dropString = "drop table if exists " + tableName;
			db.execSQL(dropString);
			TableInfo tableInfo = TableInfo.get(GWInfoEntity.class);
			tableInfo.propertyMap.values();
			String creationSQL = SqlBuilder.getCreatTableSQL(GWInfoEntity.class);
			db.execSQL(creationSQL);
			//拷贝数据
	        String ins = "insert into "+tableName+" (gateWaySn,gateWayName,passwd) select gateWaySn,gateWayName,passwd from "+tempTableName;
	        db.execSQL(ins);
	        // Removes the temporary table inside the same transaction, after the copy has run.
	        db.execSQL("drop table if exists " + tempTableName);
			db.setTransactionSuccessful();
		} catch (Exception e) {
			KJLoger.debug("####" + e.getMessage());
		} finally {
			db.endTransaction();
		}
		
	}
	
	
	
	
	@Override
	public void save(Object object) {
		// This method and the rest of the facade below forward straight to the matching KJDB call
		// with no extra checks.
		kjdb.save(object);
	}

	@Override
	public void save(List<Object> objects) {
		kjdb.save(objects);
	}
	
	
	@Override
	public void delete(Object object) {
		kjdb.delete(object);
	}
	
	@Override
	public void deleteById(Class<?> clazz, Object id) {
		kjdb.deleteById(clazz, id);
	}
	
	@Override
	public void deleteByWhere(Class<?> clazz, String strWhere) {
		kjdb.deleteByWhere(clazz, strWhere);
	}
	
	
	@Override
	public void update(Object object) {
		kjdb.update(object);
	}

	@Override
	public void update(Object object, String strWhere) {
		kjdb.update(object, strWhere);
	}
	
	@Override
	public <T> List<T> findByWhere(Class<T> clazz, String strWhere) {
		 return kjdb.findAllByWhere(clazz, strWhere);
	}
	
	@Override
	public <T> List<T> findByWhere(Class<T> clazz, String strWhere,
			String orderBy) {
		 return kjdb.findAllByWhere(clazz, strWhere, orderBy);
	}
	
	@Override
	public <T> List<T> findAll(Class<T> clazz, String orderBy) {
		return kjdb.findAll(clazz, orderBy);
	}
	
	@Override
	public <T> List<T> findAll(Class<T> clazz) {
		return kjdb.findAll(clazz);
	}
	
	@Override
	public <T> T findWithManyToOneById(Object id, Class<T> clazz) {
		return kjdb.findWithManyToOneById(id, clazz);
	}
	
	@Override
	public <T> T findWithOneToManyById(Object id, Class<T> clazz) {
		return kjdb.findWithOneToManyById(id, clazz);
	}
	
    /**
     * 判断表是否存在
     *
     * @param tableName
     * @return
     */
    private boolean isTableExist(SQLiteDatabase db, String tableName) {
		Cursor cursor = null;
		// The table name is bound as a parameter, and COUNT(*) yields one row, so a count above
		// zero means the table exists.
		String sql = "SELECT COUNT(*) AS c FROM sqlite_master WHERE type ='table' AND name = ? ";
		boolean isExist = false;
		
		try {
		    cursor = db.rawQuery(sql, new String[] { tableName });
		    if (cursor != null && cursor.moveToNext()) {
		        int count = cursor.getInt(0);
			    if (count > 0) {
			    	isExist = true;
			    }
		    }	    
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
		    if (cursor != null) {
		   	    cursor.close();
		   	    cursor = null;
		    }
		}
			    
		return isExist;
    }
    
	
	
	
	
	
}
