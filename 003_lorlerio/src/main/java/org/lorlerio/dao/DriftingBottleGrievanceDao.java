/*
 * Stores, lists, edits and removes DriftingBottle rows in the driftingbottle_grievance table. Each
 * method opens the database through this object's helper, runs one SQL statement with bound
 * arguments, and closes the handle before returning. No connection is kept between calls, so the
 * methods can be called in any order.
 */
package org.lorlerio.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import org.lorlerio.db.DBOpenHelper;
import org.lorlerio.model.DriftingBottle;

public class DriftingBottleGrievanceDao {

    private DBOpenHelper db;

    public DriftingBottleGrievanceDao(Context ctx) {
        // Building the helper does not open the database; the file and its tables are only created
        // by the first getWritableDatabase call.
        db = new DBOpenHelper(ctx);
    }

    public void insert(DriftingBottle d) {
        SQLiteDatabase sqldb = db.getWritableDatabase();
        // The id column is left out so the table's autoincrement assigns it, which means any id
        // already set on d is ignored.
        String sql = "insert into driftingbottle_grievance (date,time,content) values (?,?,?)";
        sqldb.execSQL(sql, new Object[] {d.getDate(), d.getTime(), d.getContent()});
        sqldb.close();
    }

    public List<DriftingBottle> findAll() {
        List<DriftingBottle> list = new ArrayList<DriftingBottle>();
        SQLiteDatabase sqldb = db.getWritableDatabase();
        String sql = "select id,date,time,content from driftingbottle_grievance";
        Cursor cur = sqldb.rawQuery(sql, null);
        while (cur.moveToNext()) {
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

    public void delete(int id) {
        SQLiteDatabase sqldb = db.getWritableDatabase();
        String sql = "delete from driftingbottle_grievance where id = ?";
        sqldb.execSQL(sql, new Object[] {id});
        sqldb.close();
    }

    public void deleteAll() {
        SQLiteDatabase sqldb = db.getWritableDatabase();
        String sql = "delete from driftingbottle_grievance ";
        sqldb.execSQL(sql);
        sqldb.close();
    }

    public void update(DriftingBottle n) {
        SQLiteDatabase sqldb = db.getWritableDatabase();
        // Only the content changes. The stored date and time stay as they were, and an id with no
        // matching row changes nothing.
        String sql = "update driftingbottle_grievance set content = ? where id = ?";
        sqldb.execSQL(sql, new Object[] {n.getContent(), n.getId()});
        sqldb.close();
    }
}
