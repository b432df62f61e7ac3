/*
 * Keeps a local SQLite store of registration data, ad tasks, ad resources, show and click
 * statistics, stored configuration, size entries, app events and saved XML paths. Each data method
 * runs inside synchronized (this): it opens the database through SQLiteOpenHelper, runs one query
 * or statement, and closes the database before returning on the normal path. Loaders copy cursor
 * columns onto entity setters by position, so each columns array and its read order must stay in
 * step. onCreate builds nothing, so a table is usable only after createTable has been called with
 * its name; existTable or isTableExist can check first. Exceptions are caught and logged, so
 * callers get empty lists, default objects, null, 0 or false instead of a thrown error.
 */
package com.brivovio.mainmodule.android.databaseModule;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.brivovio.android.entity.AppInfo;
import com.brivovio.android.entity.Register;
import com.brivovio.android.entity.ResourceAdv;
import com.brivovio.android.entity.SdkConfig;
import com.brivovio.android.entity.SizeNO;
import com.brivovio.android.entity.StatData;
import com.brivovio.android.entity.TaskAdv;
import com.brivovio.android.entity.XmlPath;
import com.brivovio.mainmodule.android.appinfo.AppInfoInstance;
import com.brivovio.szj.android.Log;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 数据库类，用于保存数据库信息以及对数据库的操作
 */
public class DBAdapter extends SQLiteOpenHelper {


    /**
     * Log tag used by every catch block and debug line below.
     */
    private static String TAG = "DBAdapter";

    /**
     * File name opened by the one-argument constructor; the other constructor lets the caller pick
     * name, factory and version.
     */
    private static final String dbName = "SZJService"; //数据库名称

    /**
     * 数据库操作
     *
     * @param context 数据库上下文
     * @param name    数据库名称
     * @param factory 工厂类
     * @param version 数据库版本
     */
    protected DBAdapter(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        // Arguments pass unchanged to SQLiteOpenHelper; no database is opened until a method asks
        // for a readable or writable one.
        super(context, name, factory, version);
    }

    /**
     * 数据库操作
     *
     * @param context 数据库上下文
     */
    protected DBAdapter(Context context) {
        // Fixed at version 1 with the default cursor factory; because onUpgrade is empty, raising
        // this number would leave every existing table and row as it is.
        super(context, dbName, null, 1);

    }


    /**
     * 创建一个表
     *
     * @param tableName 表名字
     */
    protected void createTable(String tableName) {
        // Maps a known table name to its CREATE TABLE statement; a name not in the list runs no
        // SQL but still opens and closes the database.
        SQLiteDatabase db = null;
        try {
            // Locking on this serialises all methods on the helper's shared database object, so
            // one call cannot close it while another is still using it.
            synchronized (this) {
                db = getWritableDatabase();
                // A null tableName throws here and is only logged, as is creating a table that
                // already exists, since none of these statements says IF NOT EXISTS.
                if (tableName.equals("register")) {
                    db.execSQL("CREATE TABLE register(id INTEGER PRIMARY KEY autoincrement,android_id VARCHAR,drives_id VARCHAR,distributorid VARCHAR,sec VARCHAR,register_time bigint)");
                } else if (tableName.equals("statdata")) {
                    // statdata's stored column order (tid, show_type, shwo_time, show_endtime,
                    // show_count, click_count, click_time) is what saveStat's positional insert
                    // depends on.
                    db.execSQL("CREATE TABLE statdata(id INTEGER PRIMARY KEY autoincrement,tid VARCHAR,show_type\tINTEGER,shwo_time\tbigint,show_endtime bigint,show_count INTEGER,click_count INTEGER,click_time bigint)");
                } else if (tableName.equals("taskadv")) {
                    // taskadv's stored order differs from the order loadTaskAdv selects;
                    // saveTaskAdv has to follow this stored order, while loadTaskAdv follows its
                    // own columns array.
                    db.execSQL("CREATE TABLE taskadv(id INTEGER\tPRIMARY KEY autoincrement,app_id VARCHAR,tid VARCHAR,applimit INTEGER,pri_value INTEGER,pstime bigint,petime bigint,stime\tbigint,etime\tbigint,viewCount\tINTEGER,title\tVARCHAR,shwo_type\tINTEGER,feetype\tINTEGER,showtime bigint,uid VARCHAR)");
                } else if (tableName.equals("errorlog")) {
                    db.execSQL("CREATE TABLE errorlog(id INTEGER PRIMARY KEY autoincrement,method_info TEXT,exception_info TEXT,create_time date_time)");
                } else if (tableName.equals("xmlpath")) {
                    db.execSQL("CREATE TABLE xmlpath(id INTEGER PRIMARY KEY autoincrement,xml_path VARCHAR)");
                } else if (tableName.equals("resourceadv")) {
                    // position comes before adtext in the stored layout; saveTaskResource inserts
                    // in this order, but loadResourceAdv selects adtext first and reads it that
                    // way.
                    db.execSQL("CREATE TABLE resourceadv(id INTEGER PRIMARY KEY autoincrement,tid VARCHAR,image_path VARCHAR,click_url VARCHAR,res_type INTEGER,width INTEGER,height INTEGER,animation INTEGER,size INTEGER,position INTEGER, adtext VARCHAR)");
                } else if (tableName.equals("sdkconfig")) {
                    db.execSQL("CREATE TABLE sdkconfig(id INTEGER PRIMARY KEY autoincrement,sdkfeature INTEGER,switchadrate INTEGER,enteradinterval INTEGER,reportinterval INTEGER,acquireinterval INTEGER,op INTEGER,name VARCHAR,fileId INTEGER,insertDate VARCHAR)");
                } else if (tableName.equals("appinfo")) {
                    // The stime column is what loadAppInfo filters on, comparing it with the stime
                    // held by AppInfoInstance.
                    db.execSQL("CREATE TABLE appinfo (id INTEGER PRIMARY KEY autoincrement,eventtype INTEGER,stime bigint,lasttime bigint,count INTEGER)");
                } else if (tableName.equals("sizeno")) {
                    db.execSQL("CREATE TABLE sizeno(id INTEGER PRIMARY KEY autoincrement,sizeno INTEGER,width INTEGER,height INTEGER)");
                } else if (tableName.equals("upgradeinfo")) {
                    db.execSQL("CREATE TABLE upgradeinfo(id INTEGER PRIMARY KEY autoincrement,size,BIGINT,version INTEGER,time BIGINT)");
                }

            }
        } catch (Exception e) {
            Log.e(TAG, "create Table fail:", e);
        } finally {
            // Closing here means the next method has to reopen the database through the helper.
            if (db != null)
                db.close();
        }
    }


    /**
     * Creates no tables, so a fresh database stays empty until createTable runs for each name.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
    }

    /**
     * Empty, so a version change keeps existing tables and data unchanged.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Looks in sqlite_master for a row of type table whose tbl_name matches; finding any row makes
     * the result true, and any exception leaves it false.
     */
    protected boolean existTable(String tableName) {
        SQLiteDatabase db = null;
        boolean flag = false;
        try {
            synchronized (this) {
                db = this.getReadableDatabase();
                String[] columns = {"type", "tbl_name", "name", "rootpage", "sql"};

                String[] sv = {"table", tableName};
                String sql = "type=? and tbl_name=?";
                // Only the presence of a row is tested; the selected columns are never read.
                Cursor cursor = db.query("sqlite_master", columns, sql, sv, null, null, null, null);
                if (cursor.moveToFirst()) {
                    flag = true;
                }
                cursor.close();
            }
        } catch (Exception e) {
            Log.e(TAG, "DataBase don't exist", e);
        } finally {
            if (db != null) {
                db.close();
            }
        }
        return flag;
    }

    /**
     * Answers the same question as existTable, but with count(*) and matching on name instead of
     * tbl_name; for a table entry both columns hold the same value, and any exception leaves the
     * result false.
     */
    protected boolean isTableExist(String tablename) {
        SQLiteDatabase db = null;
        boolean result = false;
        try {
            synchronized (this) {
                db = this.getReadableDatabase();
                String str = "select count(*) from sqlite_master where type='table' and name=?";
                Cursor c = db.rawQuery(str, new String[]{tablename});
                if (c != null) {
                    // An aggregate count(*) always yields one row, so the move to it is not
                    // checked before reading column 0.
                    c.moveToFirst();
                    int count = c.getInt(0);
                    if (count > 0) {
                        result = true;
                    }
                }
                c.close();
            }
        } catch (Exception e) {
            Log.e(TAG, "DataBase don't exist", e);
        } finally {
            if (db != null) {
                db.close();
            }
        }
        return result;

    }

    /**
     * 获取注册信息
     *
     * @return 注册信息
     */
    protected Register loadRegister() {
        // This array fixes the indexes read below, from id at 0 through register_time at 5.
        String[] columns = {"id", "android_id", "drives_id", "distributorid", "sec", "register_time"};

        // A Register object is returned even when the table is empty or the query fails, with its
        // fields left unset, so a caller cannot detect the missing row by a null check.
        Register register = new Register();
        SQLiteDatabase db = null;
        try {
            synchronized (this) {
                db = this.getReadableDatabase();
                Cursor cursor = db.query("register", columns, null, null, null, null, null);
                // Only the first row is read; any further rows are ignored.
                if (cursor.moveToFirst()) {
                    int column = 0;
                    register.setId(cursor.getInt(column++)); //id主键
                    register.setAndroidId(cursor.getString(column++));
                    register.setDrivesId(cursor.getString(column++));
                    register.setDistributorId(cursor.getString(column++)); //渠道编号
                    register.setSec(cursor.getString(column++));

                    register.setRegister_time(cursor.getLong(column++)); //注册时间
                    // register_time is kept as milliseconds since the epoch, and the Date is built
                    // from that same number.
                    Date date = new Date(register.getRegister_time());
                    register.setRegis_time(date);
                }
                cursor.close();
            }
        } catch (Exception e) {
            Log.e(TAG, "loadRegisterException:", e);
        } finally {
            if (db != null)
                db.close();
        }
        return register;
    }


    /**
     * 获取广告任务数据
     *
     * @param selection       查询语句
     * @param selectionValues 查询值
     * @return 广告数据
     */
    protected List<TaskAdv> loadTaskAdv(String selection, String selectionValues) {
        // Here stime, etime, viewCount, title and shwo_type come before pri_value, unlike the
        // table layout; the index-based reads below follow this array, not the table.
        String[] columns = {"id", "app_id", "tid", "applimit", "stime", "etime", "viewCount", "title", "shwo_type", "pri_value", "pstime", "petime", "showtime", "feetype", "uid"};

        List<TaskAdv> list = new ArrayList<TaskAdv>();


        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            synchronized (this) {
                db = this.getReadableDatabase();
                // With a null selection every task row is returned; otherwise the selection text
                // itself is not used and rows are filtered only on tid equal to selectionValues.
                if (selection == null) {
                    cursor = db.query("taskadv", columns, null, null, null, null, null);
                } else {
                    String sql = "select id,app_id,tid,applimit,stime,etime,viewCount,title,shwo_type,pri_value,pstime,petime,showtime,feetype,uid from taskadv where tid=?";
                    // String.valueOf turns a null selectionValues into the text "null", the same
                    // text saveTaskAdv stores for a null tid, so such rows would match.
                    cursor = db.rawQuery(sql, new String[]{String.valueOf(selectionValues)});
                }
                TaskAdv ta = null;
                // Each row becomes a new TaskAdv; no rows leaves the returned list empty.
                while (cursor.moveToNext()) {
                    ta = new TaskAdv();
                    int column = 0;
                    ta.setId(cursor.getInt(column++)); //id主键
                    ta.setApp_id(cursor.getString(column++));
                    ta.setTid(cursor.getString(column++));
                    ta.setAppLimit(cursor.getInt(column++));
                    ta.setStime(cursor.getLong(column++));

                    ta.setEtime(cursor.getLong(column++));
                    ta.setViewCount(cursor.getInt(column++));
                    ta.setTitle(cursor.getString(column++));
                    ta.setShowType(cursor.getInt(column++));

                    ta.setPriValue(cursor.getInt(column++));
                    ta.setPstime(cursor.getLong(column++));
                    ta.setPetime(cursor.getLong(column++));
                    ta.setShowtime(cursor.getLong(column++));

                    ta.setFeetype(cursor.getInt(column++));
                    ta.setUid(cursor.getString(column++));
                    list.add(ta);
                }

                cursor.close();
            }
        } catch (Exception e) {
            Log.e(TAG, "loadTaskAdvException:", e);
        } finally {
            if (db != null)
                db.close();
        }
        return list;
    }


    /**
     * 保存注册信息
     *
     * @param r 注册信息类
     * @return 是否保存成功
     */
    protected boolean saveRegister(Register r) {
        // Starts true and turns false only when opening or the insert throws.
        boolean flag = true;
        // The leading null lets id autoincrement; the five placeholders follow the stored order
        // android_id, drives_id, distributorid, sec, register_time.
        String sql = "insert into register values(null,?,?,?,?,?)";
        // String.valueOf stores a null field as the text "null", not SQL NULL; register_time is
        // passed as its number.
        Object[] args = {
                String.valueOf(r.getAndroidId()),
                String.valueOf(r.getDrivesId()),
                String.valueOf(r.getDistributorId()),
                String.valueOf(r.getSec()),
                r.getRegister_time()
        };

        SQLiteDatabase db = null;
        try {
            synchronized (this) {
                db = this.getWritableDatabase();
                db.execSQL(sql, args);
                if (db != null)
                    db.close();
            }
        } catch (Exception e) {
            flag = false;
            Log.e(TAG, "saveRegisterException:", e);
        }
        return flag;
    }


    /**
     * 更新数据库表
     *
     * @param tableName  表名
     * @param cv         列名
     * @param where      更新语句
     * @param whereValue 更新值
     */
    protected void updateTable(String tableName, ContentValues cv, String where, String[] whereValue) {
        // Passes straight to SQLiteDatabase.update; the count of changed rows is discarded and
        // failures are only logged, so the caller cannot tell whether anything changed.
        try {
            synchronized (this) {
                SQLiteDatabase db = this.getWritableDatabase();
                db.update(tableName, cv, where, whereValue);
                if (db != null)
                    db.close();
            }
        } catch (Exception e) {
            Log.e(TAG, "sqlExecException:", e);
        }
    }

    /**
     * 删除数据
     *
     * @param whereValue 删除值
     * @param where      删除语句
     * @param tableName  表名
     */
    protected void deleteData(String tableName, String where, String[] whereValue) {
        // Passes straight to SQLiteDatabase.delete; a null where removes every row of the table,
        // and the deleted count is discarded.
        try {
            synchronized (this) {
                SQLiteDatabase db = this.getWritableDatabase();
                db.delete(tableName, where, whereValue);
                if (db != null)
                    db.close();
            }
        } catch (Exception e) {
            Log.e(TAG, "deleteDataException:", e);
        }
    }

    /**
     * 删除数据
     *
     * @param sql sql语句
     */
    protected void deleteData(String sql) {
        // Runs whatever statement text it is given, not only deletes, after logging it at debug
        // level.
        try {
            synchronized (this) {
                SQLiteDatabase db = this.getWritableDatabase();
                Log.d(TAG, "SQL===" + sql);
                db.execSQL(sql);
                if (db != null)
                    db.close();
            }
        } catch (Exception e) {
            Log.e(TAG, "deleteDataException:", e);
        }
    }

    /**
     * 获取xml下载路径
     *
     * @return xml路径列表
     */
    protected List<XmlPath> loadXmlPath() {
        // Returns every saved path; without ORDER BY the row order is whatever SQLite yields.
        List<XmlPath> list = new ArrayList<XmlPath>();
        String columns[] = {"id", "xml_path"};
        try {
            synchronized (this) {
                SQLiteDatabase db = this.getReadableDatabase();
                Cursor cursor = db.query("xmlpath", columns, null, null, null, null, null);
                while (cursor.moveToNext()) {
                    XmlPath xp = new XmlPath();
                    int column = 0;
                    xp.setId(cursor.getInt(column++));
                    xp.setXmlPath(cursor.getString(column++));
                    list.add(xp);
                }
                cursor.close();
                if (db != null)
                    db.close();
            }
        } catch (Exception e) {
            Log.d(TAG, "loadXmlPathException:", e);
        }
        return list;
    }

    /**
     * 保存xml URL
     *
     * @param path 路径URL
     */
    protected void saveXmlPath(String path) {
        // The null id autoincrements; a null path is stored as the text "null" through
        // String.valueOf.
        String sql = "insert into xmlpath values(null,?)";
        Object[] args = {String.valueOf(path)};

        try {
            synchronized (this) {
                SQLiteDatabase db = this.getWritableDatabase();
                db.execSQL(sql, args);
                if (db != null)
                    db.close();
            }
        } catch (Exception e) {
            Log.e(TAG, "saveErrorException:", e);
        }
    }

    /**
     * 保存任务广告
     *
     * @param ta 任务广告信息
     */
    protected void saveTaskAdv(TaskAdv ta) {
        // Fourteen placeholders after the null id, in taskadv's stored order: app_id, tid,
        // applimit, pri_value, pstime, petime, stime, etime, viewCount, title, shwo_type, feetype,
        // showtime, uid.
        String sql = "insert into taskadv values(null,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
        Object[] args = {
                String.valueOf(ta.getApp_id()),
                String.valueOf(ta.getTid()),
                ta.getAppLimit(),
                ta.getPriValue(),
                ta.getPstime(),
                ta.getPetime(),
                ta.getStime(),
                ta.getEtime(),
                ta.getViewCount(),
                String.valueOf(ta.getTitle()),
                ta.getShowType(),
                ta.getFeetype(),
                ta.getShowtime(),
                String.valueOf(ta.getUid())
        };

        try {
            synchronized (this) {
                SQLiteDatabase db = this.getWritableDatabase();
                db.execSQL(sql, args);
                if (db != null)
                    db.close();
            }
        } catch (Exception e) {
            Log.e(TAG, "saveTaskAdvException", e);
        }
    }

    /**
     * 保存广告资源
     *
     * @param ra 广告资源
     */
    protected void saveTaskResource(ResourceAdv ra) {
        // Ten placeholders after the null id, in resourceadv's stored order, with position before
        // adtext; text fields go through String.valueOf.
        String sql = "insert into resourceadv values(null,?,?,?,?,?,?,?,?,?,?)";
        Object[] args = {
                String.valueOf(ra.getTaskId()),
                String.valueOf(ra.getImagePath()),
                String.valueOf(ra.getClickUrl()),
                ra.getResType(),
                ra.getWidth(),
                ra.getHeight(),
                ra.getAnimation(),
                ra.getSize(),
                ra.getPosition(),
                String.valueOf(ra.getAdtext())
        };
        try {
            synchronized (this) {
                SQLiteDatabase db = this.getWritableDatabase();
                db.execSQL(sql, args);
                if (db != null)
                    db.close();
            }
        } catch (Exception e) {
            Log.e(TAG, "saveTaskResourceException:", e);
        }
    }

    /**
     * 获取广告统计数据
     *
     * @param selection       统计语句
     * @param selectionValues 统计值
     * @return 广告操作数据
     */
    protected List<StatData> loadStat(String selection, String[] selectionValues) {
        // These names, including shwo_time, must match the statdata CREATE statement exactly, and
        // the reads below follow this order.
        String columns[] = {"id", "tid", "show_type", "shwo_time", "show_endtime", "show_count", "click_count", "click_time"};
        Cursor cursor = null;
        List<StatData> list = new ArrayList<StatData>();
        try {
            synchronized (this) {
                SQLiteDatabase db = this.getReadableDatabase();
                // A non-null selection is used as a where clause with selectionValues bound to its
                // ? marks; a null selection returns every row.
                if (selection != null) {
                    cursor = db.query("statdata", columns, selection, selectionValues, null, null, null);
                } else {
                    cursor = db.query("statdata", columns, null, null, null, null, null);
                }
                StatData st = null;
                while (cursor.moveToNext()) {
                    st = new StatData();
                    int column = 0;
                    st.setId(cursor.getInt(column++));
                    st.setTid(cursor.getString(column++));
                    st.setShowType(cursor.getInt(column++));

                    st.setShowTime(cursor.getLong(column++));
                    st.setShowEndTime(cursor.getLong(column++));
                    st.setShowCount(cursor.getInt(column++));

                    st.setClickCount(cursor.getInt(column++));
                    st.setClickTime(cursor.getLong(column++));
                    list.add(st);
                }
                cursor.close();
                if (db != null)
                    db.close();
            }
        } catch (Exception e) {
            Log.e(TAG, "loadStat Exception:", e);
        } finally {
            // Runs on both paths, so after a successful loop the cursor is closed a second time.
            if (cursor != null)
                cursor.close();
        }
        return list;
    }

    /**
     * 加载资源信息
     *
     * @param selection       查询语句
     * @param selectionValues 查询值
     * @return 广告资源
     */
    protected ArrayList<ResourceAdv> loadResourceAdv(String selection, String[] selectionValues) {
        // Returns every resource row when selection is null, otherwise the rows matching selection
        // with selectionValues bound; failures leave the list as built so far.
        ArrayList<ResourceAdv> list = new ArrayList<ResourceAdv>();
        try {
            synchronized (this) {
                SQLiteDatabase db = this.getReadableDatabase();
                String columns[] = {"id", "tid", "image_path", "click_url", "res_type", "width", "height", "animation", "size", "adtext", "position"};

                Cursor cursor = null;
                if (selection == null) {
                    cursor = db.query("resourceadv", columns, null, null, null, null, null);
                } else {
                    cursor = db.query("resourceadv", columns, selection, selectionValues, null, null, null);
                }

                ResourceAdv ra = null;
                while (cursor.moveToNext()) {
                    ra = new ResourceAdv();
                    int column = 0;
                    ra.setId(cursor.getInt(column++)); //id主键
                    // The text columns are passed through DBUtils.getValue before reaching the
                    // setters, while the number columns are set directly from the cursor.
                    ra.setTaskId(DBUtils.getValue(cursor.getString(column++), ""));
                    ra.setImagePath(DBUtils.getValue(cursor.getString(column++), ""));
                    ra.setClickUrl(DBUtils.getValue(cursor.getString(column++), ""));
                    ra.setResType(cursor.getInt(column++));

                    ra.setWidth(cursor.getInt(column++));
                    ra.setHeight(cursor.getInt(column++));
                    ra.setAnimation(cursor.getInt(column++));
                    ra.setSize(cursor.getInt(column++));

                    ra.setAdtext(DBUtils.getValue(cursor.getString(column++), ""));
                    // position is read after adtext because that is its place in the columns array
                    // above.
                    ra.setPosition(cursor.getInt(column++));

                    list.add(ra);
                }
                cursor.close();
                if (db != null)
                    db.close();
            }
        } catch (Exception e) {
            Log.e(TAG, "loadResource Exception:", e);
        }
        return list;
    }


    /**
     * 加载SDK information
     *
     * @return sdk配置信息
     */
    protected SdkConfig loadSdkConfig() {

        String[] columns = {"id", "sdkfeature", "switchadrate", "enteradinterval", "reportinterval", "acquireinterval",
                "op", "name", "fileId", "insertDate"
        };
        // Stays null when the table is empty or the query fails, so callers must check for null.
        SdkConfig sc = null;
        try {
            synchronized (this) {
                SQLiteDatabase db = this.getReadableDatabase();
                Cursor cursor = db.query("sdkconfig", columns, null, null, null, null, null);
                // Each row replaces sc, so with several stored configurations only the last row
                // the cursor visits is returned.
                while (cursor.moveToNext()) {
                    sc = new SdkConfig();
                    int column = 0;
                    sc.setId(cursor.getInt(column++));
                    sc.setSdkfeature(cursor.getInt(column++));
                    sc.setSwitchadrate(cursor.getInt(column++));
                    sc.setEnteradinterval(cursor.getInt(column++));
                    sc.setReportinterval(cursor.getInt(column++));
                    sc.setAcquireinterval(cursor.getInt(column++));
                    sc.setOp(cursor.getInt(column++));
                    sc.setName(cursor.getString(column++));
                    sc.setFileId(cursor.getInt(column++));
                    // insertDate is read with getLong from a column declared VARCHAR, so the
                    // returned value depends on how the stored text converts to a number.
                    sc.setInsertDate(cursor.getLong(column++));
                }
                cursor.close();
                if (db != null)
                    db.close();
            }
        } catch (Exception e) {
            Log.e(TAG, "loadSdkConfig Exception:", e);
        }

        return sc;
    }

    /**
     * 加载配置
     *
     * @return 配置
     */
    protected List<SizeNO> loadSizeNO() {

        String[] columns = {"id", "sizeno", "width", "height"
        };
        // Every sizeno row is returned; an empty table or a failure gives an empty list.
        List<SizeNO> list = new ArrayList<SizeNO>();
        try {
            synchronized (this) {
                SQLiteDatabase db = this.getReadableDatabase();
                Cursor cursor = db.query("sizeno", columns, null, null, null, null, null);
                while (cursor.moveToNext()) {
                    SizeNO sc = new SizeNO();
                    int column = 0;
                    sc.setId(cursor.getInt(column++));
                    sc.setSizeno(cursor.getInt(column++));
                    sc.setWidth(cursor.getInt(column++));
                    sc.setHeight(cursor.getInt(column++));
                    list.add(sc);
                }
                cursor.close();
                if (db != null)
                    db.close();
            }
        } catch (Exception e) {
            Log.e(TAG, "loadSdkConfig Exception:", e);
        }
        return list;
    }


    /**
     * 保存广告信息
     *
     * @param sd 广告信息
     */
    protected void saveStat(StatData sd) {
        // Seven placeholders after the null id, matching statdata's stored order from tid to
        // click_time.
        String sql = "insert into statdata values(null,?,?,?,?,?,?,?)";
        Object[] args = {
                String.valueOf(sd.getTid()),
                sd.getShowType(),

                sd.getShowTime(),
                sd.getShowEndTime(),
                sd.getShowCount(),

                sd.getClickCount(),
                sd.getClickTime()
        };
        try {
            // Logged before taking the lock, so this line appears even if the insert later fails.
            Log.d(TAG, "save stat====" + sd.getTid());
            synchronized (this) {
                SQLiteDatabase db = this.getWritableDatabase();
                db.execSQL(sql, args);
                if (db != null)
                    db.close();
            }
        } catch (Exception e) {
            Log.e(TAG, "saveStatException:", e);
        }
    }

    /**
     * 保存sdk配置
     *
     * @param sc sdk配置
     */
    protected void saveSdkConfig(SdkConfig sc) {
        // Nine placeholders in sdkconfig's stored order from sdkfeature to insertDate; name and
        // insertDate are bound as given, without String.valueOf.
        String sql = "insert into sdkconfig values(null,?,?,?,?,?,?,?,?,?)";
        Object[] args = {
                sc.getSdkfeature(),
                sc.getSwitchadrate(),

                sc.getEnteradinterval(),
                sc.getReportinterval(),
                sc.getAcquireinterval(),

                sc.getOp(),
                sc.getName(),
                sc.getFileId(),
                sc.getInsertDate()
        };

        try {
            synchronized (this) {
                SQLiteDatabase db = this.getWritableDatabase();
                db.execSQL(sql, args);
                if (db != null)
                    db.close();
            }
        } catch (Exception e) {
            Log.e(TAG, "savesdkCOnfig error:", e);
        }
    }

    /**
     * 保存配置信息
     *
     * @param sizeNO 配置信息
     */
    protected void saveSizeNOConfig(SizeNO sizeNO) {
        // The values are appended straight into the SQL text, not bound as arguments; for example
        // sizeno 3, width 320 and height 50 give insert into sizeno values(null,3,320,50).
        StringBuilder sb = new StringBuilder();
        sb.append("insert into sizeno values(");
        sb.append("null,");
        sb.append(sizeNO.getSizeno()).append(",");
        sb.append(sizeNO.getWidth()).append(",");

        sb.append(sizeNO.getHeight()).append(")");

        try {
            synchronized (this) {
                SQLiteDatabase db = this.getWritableDatabase();
                db.execSQL(sb.toString());
                if (db != null)
                    db.close();
            }
        } catch (Exception e) {
            Log.e(TAG, "saveSineNO error:", e);
        }
    }

    /**
     * 保存应用信息
     *
     * @param ai 应用信息
     */
    protected void saveAppInfo(AppInfo ai) {
        // Built the same way as saveSizeNOConfig; eventtype 1, stime 1000, lasttime 2000 and count
        // 4 give insert into appinfo values(null,1,1000,2000,4).
        StringBuilder sb = new StringBuilder();
        sb.append("insert into appinfo values(");
        sb.append("null,");
        sb.append(ai.getEventtype()).append(",");

        sb.append(ai.getStime()).append(",");
        sb.append(ai.getLasttime()).append(",");


        sb.append(ai.getCount()).append(")");

        try {
            synchronized (this) {
                SQLiteDatabase db = this.getWritableDatabase();
                db.execSQL(sb.toString());
                if (db != null)
                    db.close();
            }
        } catch (Exception e) {
            Log.e(TAG, "saveAppInfo", e);
        }
    }

    /**
     * 加载应用信息
     *
     * @return 应用信息
     */
    protected List<AppInfo> loadAppInfo() {

        String[] columns = {"id", "eventtype", "stime", "lasttime", "count"
        };
        List<AppInfo> list = new ArrayList<AppInfo>();
        // Supplies the stime that rows are compared against below.
        AppInfoInstance appInstance = AppInfoInstance.getInstance();
        try {
            synchronized (this) {
                SQLiteDatabase db = this.getReadableDatabase();
                // Rows whose stime equals the instance's stime are left out, and the limit "5"
                // caps the result at five rows; with no ORDER BY, which five come back is up to
                // SQLite. For example, rows with stime 1000 and 2000 and an instance stime of 1000
                // return only the 2000 row.
                Cursor cursor = db.query("appinfo", columns, "stime!=?",
                        new String[]{appInstance.getStime() + ""}, null, null, null,
                        "5");  //加载五条
                while (cursor.moveToNext()) {
                    AppInfo sc = new AppInfo();
                    int column = 0;
                    sc.setId(cursor.getInt(column++));
                    sc.setEventtype(cursor.getInt(column++));
                    sc.setStime(cursor.getLong(column++));
                    sc.setLasttime(cursor.getLong(column++));
                    sc.setCount(cursor.getInt(column++));
                    list.add(sc);
                }
                cursor.close();
                if (db != null)
                    db.close();
            }
        } catch (Exception e) {
            Log.e(TAG, "loadSdkConfig Exception:", e);
        }
        return list;
    }


    /**
     * 统计一共有多少条数据
     *
     * @param sql sql语句
     * @return 记录数
     */
    protected int countData(String sql) {
        // Stays 0 when the query returns no row or throws.
        int count = 0;
        try {
            synchronized (this) {
                SQLiteDatabase db = this.getReadableDatabase();
                // The statement is run as given with no bound arguments, so any values must
                // already be written into sql.
                Cursor cursor = db.rawQuery(sql, null);
                if (cursor.moveToFirst()) {
                    // Only column 0 of the first row is used, so sql should return the count
                    // there, as select count(*) from statdata does.
                    count = cursor.getInt(0);
                }
                cursor.close();
                if (db != null)
                    db.close();
            }
        } catch (Exception e) {
            Log.e(TAG, "countDataException:", e);
        }
        return count;
    }

}
