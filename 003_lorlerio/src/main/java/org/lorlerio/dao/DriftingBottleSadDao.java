/*
 * Adds, reads, edits and deletes DriftingBottle rows in the driftingbottle_sad table. Each method
 * opens a writable database from its helper, runs one parameterised statement, and closes the
 * database before it returns.
 */
package org.lorlerio.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import org.lorlerio.db.DBOpenHelper;
import org.lorlerio.model.DriftingBottle;

public class DriftingBottleSadDao {
    private DBOpenHelper db ;
    public DriftingBottleSadDao(Context ctx){
        db = new DBOpenHelper(ctx);
        
    }
    
    public void insert(DriftingBottle d){
    	SQLiteDatabase sqldb = db.getWritableDatabase();
        // Date, time and content are bound as arguments rather than joined into the SQL, so quotes
        // in the content need no escaping.
        String sql = "insert into driftingbottle_sad (date,time,content) values (?,?,?)";
        sqldb.execSQL(sql, new Object[]{d.getDate(),d.getTime(),d.getContent()});
        sqldb.close();
    }
    public List<DriftingBottle> findAll(){
    	List<DriftingBottle> list = new ArrayList<DriftingBottle>();
    	SQLiteDatabase sqldb = db.getWritableDatabase();
    	String sql = "select id,date,time,content from driftingbottle_sad";
    	// The null argument array is correct because this query has no placeholders.
    	Cursor cur = sqldb.rawQuery(sql, null);
    	while (cur.moveToNext()) {
    		int id = cur.getInt(cur.getColumnIndex("id"));
    		String date = cur.getString(cur.getColumnIndex("date"));
    		String time = cur.getString(cur.getColumnIndex("time"));
    		String content = cur.getString(cur.getColumnIndex("content"));
    		list.add(new DriftingBottle(id, date, time, content));
    	}
    	// The cursor reads through this connection, so it is closed before the database.
    	cur.close();
    	sqldb.close();
    	return list;
    }
    public void delete(int id){
    	SQLiteDatabase sqldb = db.getWritableDatabase();
    	String sql = "delete from driftingbottle_sad where id = ?";
    	sqldb.execSQL(sql, new Object[] {id});
    	sqldb.close();
    }
    public void deleteAll(){
    	SQLiteDatabase sqldb = db.getWritableDatabase();
    	String sql = "delete from driftingbottle_sad ";
    	sqldb.execSQL(sql);
    	sqldb.close();
    }
    public void update(DriftingBottle n){
    	SQLiteDatabase sqldb = db.getWritableDatabase();
    	// An id of zero, or one that was never stored, matches no row and leaves the table
    	// unchanged.
    	String sql = "update driftingbottle_sad set content = ? where id = ?";
    	sqldb.execSQL(sql, new Object[] {n.getContent(), n.getId()});
    	sqldb.close();
    }
}
