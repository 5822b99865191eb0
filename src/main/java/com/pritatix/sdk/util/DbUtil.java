package com.pritatix.sdk.util;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.pritatix.sdk.bean.UserBean;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

/**
 * 本地保存的登录账号（SQLite）：每个用户名一条记录，保存账号信息的JSON及是否为当前登录账号
 */
public class DbUtil {

    private static final String DB_NAME = "pritatix_user.db";
    private static final int DB_VERSION = 1;
    private static final String TABLE = "user";
    private static final String COL_USERNAME = "username";
    private static final String COL_DATA = "data";
    private static final String COL_IS_LOGIN = "is_login";
    private static final String COL_LOGIN_TIME = "login_time";

    private static DbUtil sInstance;

    private DbHelper mHelper;

    private DbUtil() {
    }

    public static synchronized DbUtil defaultDB() {
        if (sInstance == null) {
            sInstance = new DbUtil();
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
     * 保存新登录的账号并设为当前登录账号
     */
    public synchronized void newUserLogin(Activity activity, UserBean userBean) {
        if (userBean == null || PreCheck.isAnyBlank(userBean.getUsername())) {
            return;
        }
        try {
            // 保存的是副本：本地的密码泄露提示结束日期和提示次数沿用已有记录（新账号为空和0），
            // 不用登录返回的服务端警告日期覆盖
            UserBean saveBean = JsonUtil.getInstance().fromJson(userBean.objToStr(), UserBean.class);
            UserBean oldUser = queryByUsername(activity, userBean.getUsername());
            saveBean.setWarnEndDate(oldUser != null ? oldUser.getWarnEndDate() : null);
            saveBean.setWarnCount(oldUser != null && oldUser.getWarnCount() != null ? oldUser.getWarnCount() : "0");
            SQLiteDatabase db = getDb(activity);
            db.beginTransaction();
            try {
                ContentValues clear = new ContentValues();
                clear.put(COL_IS_LOGIN, 0);
                db.update(TABLE, clear, null, null);

                ContentValues values = new ContentValues();
                values.put(COL_USERNAME, userBean.getUsername());
                values.put(COL_DATA, saveBean.objToStr());
                values.put(COL_IS_LOGIN, 1);
                values.put(COL_LOGIN_TIME, System.currentTimeMillis());
                db.insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        } catch (Exception e) {
            BaseUtil.logErrorMsg(ConstantUtil.TAG, "保存登录账号失败", e);
        }
    }

    /**
     * 是否有当前登录的账号；有则把该账号信息填入 userBean
     */
    public synchronized boolean isUserLogin(Activity activity, UserBean userBean) {
        Cursor cursor = null;
        try {
            cursor = getDb(activity).query(TABLE, new String[]{COL_DATA}, COL_IS_LOGIN + " = ?",
                    new String[]{"1"}, null, null, COL_LOGIN_TIME + " DESC", "1");
            if (!cursor.moveToFirst()) {
                return false;
            }
            UserBean saved = JsonUtil.getInstance().fromJson(cursor.getString(0), UserBean.class);
            if (saved == null) {
                return false;
            }
            if (userBean != null) {
                copy(saved, userBean);
            }
            return true;
        } catch (Exception e) {
            BaseUtil.logErrorMsg(ConstantUtil.TAG, "读取登录账号失败", e);
            return false;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * 注销：不再有当前登录账号，账号记录保留
     */
    public synchronized void userLogout(Activity activity) {
        try {
            ContentValues values = new ContentValues();
            values.put(COL_IS_LOGIN, 0);
            getDb(activity).update(TABLE, values, null, null);
        } catch (Exception e) {
            BaseUtil.logErrorMsg(ConstantUtil.TAG, "注销登录账号失败", e);
        }
    }

    public synchronized void deleteByUsername(Activity activity, String username) {
        try {
            getDb(activity).delete(TABLE, COL_USERNAME + " = ?", new String[]{username});
        } catch (Exception e) {
            BaseUtil.logErrorMsg(ConstantUtil.TAG, "删除账号失败", e);
        }
    }

    /**
     * 按用户名查询，没有返回null
     */
    public synchronized UserBean queryByUsername(Activity activity, String username) {
        if (username == null) {
            return null;
        }
        Cursor cursor = null;
        try {
            cursor = getDb(activity).query(TABLE, new String[]{COL_DATA}, COL_USERNAME + " = ?",
                    new String[]{username}, null, null, null);
            if (cursor.moveToFirst()) {
                return JsonUtil.getInstance().fromJson(cursor.getString(0), UserBean.class);
            }
        } catch (Exception e) {
            BaseUtil.logErrorMsg(ConstantUtil.TAG, "查询账号失败", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    /**
     * 保存过的账号，最近登录的在前；读取失败返回null
     */
    public synchronized List<UserBean> getSavedAccount(Activity activity) {
        Cursor cursor = null;
        try {
            cursor = getDb(activity).query(TABLE, new String[]{COL_DATA}, null, null, null, null,
                    COL_LOGIN_TIME + " DESC");
            List<UserBean> users = new ArrayList<>();
            while (cursor.moveToNext()) {
                UserBean user = JsonUtil.getInstance().fromJson(cursor.getString(0), UserBean.class);
                if (user != null) {
                    users.add(user);
                }
            }
            return users;
        } catch (Exception e) {
            BaseUtil.logErrorMsg(ConstantUtil.TAG, "读取账号列表失败", e);
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * 更新已保存账号的信息（登录状态不变）
     */
    public synchronized void updateUserLogin(Activity activity, UserBean userBean) {
        if (userBean == null || userBean.getUsername() == null) {
            return;
        }
        try {
            ContentValues values = new ContentValues();
            values.put(COL_DATA, userBean.objToStr());
            getDb(activity).update(TABLE, values, COL_USERNAME + " = ?", new String[]{userBean.getUsername()});
        } catch (Exception e) {
            BaseUtil.logErrorMsg(ConstantUtil.TAG, "更新账号失败", e);
        }
    }

    private static void copy(UserBean from, UserBean to) throws IllegalAccessException {
        for (Field field : UserBean.class.getDeclaredFields()) {
            if (Modifier.isStatic(field.getModifiers())) {
                continue;
            }
            field.setAccessible(true);
            field.set(to, field.get(from));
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
                    + COL_DATA + " TEXT, "
                    + COL_IS_LOGIN + " INTEGER DEFAULT 0, "
                    + COL_LOGIN_TIME + " INTEGER DEFAULT 0)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }
}
