/*
 * Manages DriftingBottle rows in the driftingbottle_makefriend table through insert, list, update
 * and delete calls. Each call asks the helper for a writable database, executes one statement, and
 * closes it before returning. Because of this, nothing is left open and callers need no setup
 * beyond the constructor.
 */
package org.lorlerio.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import org.lorlerio.db.DBOpenHelper;
import org.lorlerio.model.DriftingBottle;

public class DriftingBottleMakeFriendDao {

    private DBOpenHelper db;

    public DriftingBottleMakeFriendDao(Context ctx) {
        db = new DBOpenHelper(ctx);
    }

    public void insert(DriftingBottle d) {
        SQLiteDatabase sqldb = db.getWritableDatabase();
        String sql = "insert into driftingbottle_makefriend (date,time,content) values (?,?,?)";
        sqldb.execSQL(sql, new Object[] {d.getDate(), d.getTime(), d.getContent()});
        sqldb.close();
    }

    public List<DriftingBottle> findAll() {
        List<DriftingBottle> list = new ArrayList<DriftingBottle>();
        // A writable handle also serves this read, opened and closed like the one in the other
        // methods.
        SQLiteDatabase sqldb = db.getWritableDatabase();
        String sql = "select id,date,time,content from driftingbottle_makefriend";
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
        // If no row has this id, nothing is deleted and no error is raised.
        String sql = "delete from driftingbottle_makefriend where id = ?";
        sqldb.execSQL(sql, new Object[] {id});
        sqldb.close();
    }

    public void deleteAll() {
        SQLiteDatabase sqldb = db.getWritableDatabase();
        // With no where clause every row is removed, but the table stays. SQLite's autoincrement
        // counter is not reset, so new ids keep counting up from the old ones.
        String sql = "delete from driftingbottle_makefriend ";
        sqldb.execSQL(sql);
        sqldb.close();
    }

    public void update(DriftingBottle n) {
        SQLiteDatabase sqldb = db.getWritableDatabase();
        String sql = "update driftingbottle_makefriend set content = ? where id = ?";
        sqldb.execSQL(sql, new Object[] {n.getContent(), n.getId()});
        sqldb.close();
    }

}
