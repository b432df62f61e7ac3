/*
 * Keeps DriftingBottle rows in the driftingbottle_happy table: it adds, lists, edits and deletes
 * them. Every method gets a writable handle from the helper made in the constructor, runs a single
 * statement, and closes that handle again, so each call stands on its own.
 */
package org.lorlerio.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import org.lorlerio.db.DBOpenHelper;
import org.lorlerio.model.DriftingBottle;

public class DriftingBottleHappyDao {
    private DBOpenHelper db ;
    public DriftingBottleHappyDao(Context ctx){
        db = new DBOpenHelper(ctx);
        
    }
    
    public void insert(DriftingBottle d){
    	SQLiteDatabase sqldb = db.getWritableDatabase();
        String sql = "insert into driftingbottle_happy (date,time,content) values (?,?,?)";
        sqldb.execSQL(sql, new Object[]{d.getDate(),d.getTime(),d.getContent()});
        sqldb.close();
    }
    public List<DriftingBottle> findAll(){
    	List<DriftingBottle> list = new ArrayList<DriftingBottle>();
    	SQLiteDatabase sqldb = db.getWritableDatabase();
    	// With no ORDER BY, rows come back in whatever order SQLite yields them. An empty table
    	// gives an empty list, not null.
    	String sql = "select id,date,time,content from driftingbottle_happy";
    	Cursor cur = sqldb.rawQuery(sql, null);
    	while (cur.moveToNext()) {
    		// Columns are found by name, so these names must match the select list above.
    		int id = cur.getInt(cur.getColumnIndex("id"));
    		String date = cur.getString(cur.getColumnIndex("date"));
    		String time = cur.getString(cur.getColumnIndex("time"));
    		String content = cur.getString(cur.getColumnIndex("content"));
    		list.add(new DriftingBottle(id, date, time, content));
    	}
    	cur.close();
    	sqldb.close();
    	return list;
    }
    public void delete(int id){
    	SQLiteDatabase sqldb = db.getWritableDatabase();
    	String sql = "delete from driftingbottle_happy where id = ?";
    	sqldb.execSQL(sql, new Object[] {id});
    	sqldb.close();
    }
    public void deleteAll(){
    	SQLiteDatabase sqldb = db.getWritableDatabase();
    	String sql = "delete from driftingbottle_happy";
    	sqldb.execSQL(sql);
    	sqldb.close();
    }
    public void update(DriftingBottle n){
    	SQLiteDatabase sqldb = db.getWritableDatabase();
    	String sql = "update driftingbottle_happy set content = ? where id = ?";
    	// Arguments bind in order, content first and then id, matching the two placeholders.
    	sqldb.execSQL(sql, new Object[] {n.getContent(), n.getId()});
    	sqldb.close();
    }
}
