package com.pritatix.sdk.util;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 登录过的用户名/手机号记录（SQLite），最近登录的在前
 */
public class UserNameDbUtil {

    private static final String DB_NAME = "pritatix_username.db";
    private static final int DB_VERSION = 1;
    private static final String TABLE = "username";
    private static final String COL_USERNAME = "username";
    private static final String COL_LOGIN_TIME = "login_time";

    private static UserNameDbUtil sInstance;

    private DbHelper mHelper;

    private UserNameDbUtil() {
    }

    public static synchronized UserNameDbUtil defaultDB() {
        if (sInstance == null) {
            sInstance = new UserNameDbUtil();
        }
        return sInstance;
    }

    private synchronized SQLiteDatabase getDb(Context context) {
        if (mHelper == null) {
            mHelper = new DbHelper(context.getApplicationContext());
        }
        return mHelper.getWritableDatabase();
    }

    /**
     * 记录（或更新）一次登录
     */
    public synchronized void newUserLogin(Activity activity, String username) {
        if (PreCheck.isAnyBlank(username)) {
            return;
        }
        try {
            ContentValues values = new ContentValues();
            values.put(COL_USERNAME, username);
            values.put(COL_LOGIN_TIME, System.currentTimeMillis());
            getDb(activity).insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
        } catch (Exception e) {
            BaseUtil.logErrorMsg(ConstantUtil.TAG, "保存用户名失败", e);
        }
    }

    /**
     * 登录过的用户名，最近登录的在前
     */
    public synchronized List<String> getSavedAccount(Activity activity) {
        List<String> names = new ArrayList<>();
        Cursor cursor = null;
        try {
            cursor = getDb(activity).query(TABLE, new String[]{COL_USERNAME}, null, null, null, null,
                    COL_LOGIN_TIME + " DESC");
            while (cursor.moveToNext()) {
                names.add(cursor.getString(0));
            }
        } catch (Exception e) {
            BaseUtil.logErrorMsg(ConstantUtil.TAG, "读取用户名失败", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return names;
    }

    public synchronized void deleteByUsername(Activity activity, String username) {
        try {
            getDb(activity).delete(TABLE, COL_USERNAME + " = ?", new String[]{username});
        } catch (Exception e) {
            BaseUtil.logErrorMsg(ConstantUtil.TAG, "删除用户名失败", e);
        }
    }

    private static class DbHelper extends SQLiteOpenHelper {

        DbHelper(Context context) {
            super(context, DB_NAME, null, DB_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE + " ("
                    + COL_USERNAME + " TEXT PRIMARY KEY, "
                    + COL_LOGIN_TIME + " INTEGER DEFAULT 0)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }
}
