/*
 * Keeps one SQLite database open at a time, chosen by openAsync, and reads and writes user rows
 * and extended-info rows in it. Each public method wraps its work in a Single whose callable runs
 * only when subscribed, on mScheduler's single thread, so mHelper is only touched from that thread
 * and needs no lock. openAsync must complete before the read and write methods, which go through
 * getDatabase; closeAsync drops the helper again. Rows are mapped by hand, by toValues and
 * readUser for users and inline code for extended infos, with the nullable read helpers keeping
 * SQL NULL as Java null.
 */
package com.evdarex.datacenter.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.blankj.utilcode.util.Utils;
import com.evdarex.datacenter.db.entity.TUser;
import com.evdarex.datacenter.db.entity.TUserExtendInfo;

import io.reactivex.Scheduler;
import io.reactivex.Single;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.Executors;

/**
 * The logged-in user's own SQLite database (one file per user), holding TUser and TUserExtendInfo.
 * Every operation runs on one database thread, in call order; an access while no database is open
 * fails with DatabaseException.
 */
public class DatabaseHelper {
    /**
     * Schema version given to SQLiteOpenHelper; onCreate builds the tables only when the database
     * file is first created.
     */
    private static final int VERSION = 1;
    private static final String TABLE_USER = "t_user";
    private static final String TABLE_USER_EXTEND = "t_user_extend_info";

    /**
     * Volatile so that the unsynchronized first check in getInstance sees a fully built instance.
     */
    private static volatile DatabaseHelper sInstance;

    /**
     * A single-thread executor, so the callables run one at a time, in the order their Singles are
     * subscribed.
     */
    private final Scheduler mScheduler = Schedulers.from(Executors.newSingleThreadExecutor());
    /**
     * Helper of the open database, or null when none is open; read and written only on
     * mScheduler's thread.
     */
    private OpenHelper mHelper;

    private DatabaseHelper() {
    }

    /**
     * Double-checked locking: the lock makes sure only one thread creates the instance, and later
     * calls skip the lock once the field is set.
     */
    public static DatabaseHelper getInstance() {
        if (sInstance == null) {
            synchronized (DatabaseHelper.class) {
                if (sInstance == null) {
                    sInstance = new DatabaseHelper();
                }
            }
        }
        return sInstance;
    }

    /**
     * Opens the database of the given name (the user id); an open database of another name is
     * closed first.
     */
    public Single<Boolean> openAsync(String name) {
        return Single.fromCallable(() -> {
            // For a name of 42 the file is user_42.db in the app's database directory.
            String fileName = "user_" + name + ".db";
            if (mHelper != null) {
                // Reopening the same user keeps the current connection and does nothing else.
                if (fileName.equals(mHelper.getDatabaseName())) {
                    return true;
                }
                mHelper.close();
            }
            OpenHelper helper = new OpenHelper(fileName);
            // Opening now, rather than on the first query, runs onCreate for a new file and turns
            // an open failure into an error of this Single; mHelper is set only after this call
            // returns.
            helper.getWritableDatabase();
            mHelper = helper;
            return true;
        }).subscribeOn(mScheduler);
    }

    public Single<Boolean> closeAsync() {
        return Single.fromCallable(() -> {
            // Closing when none is open still succeeds; afterwards the read and write methods fail
            // in getDatabase until openAsync runs again.
            if (mHelper != null) {
                mHelper.close();
                mHelper = null;
            }
            return true;
        }).subscribeOn(mScheduler);
    }

    /**
     * The stored users among the given ids; ids not stored are left out.
     */
    public Single<List<TUser>> getUsers(Collection<Long> userIds) {
        return Single.fromCallable(() -> {
            // One query per id, so results follow the iteration order of userIds, and an id given
            // twice yields its row twice.
            List<TUser> list = new ArrayList<>(userIds.size());
            SQLiteDatabase db = getDatabase();
            for (Long userId : userIds) {
                // try-with-resources closes each cursor even when readUser throws, e.g.
                // IllegalArgumentException from getColumnIndexOrThrow for a missing column.
                try (Cursor c = db.query(TABLE_USER, null, "userId = ?", new String[]{String.valueOf(userId)},
                        null, null, null)) {
                    if (c.moveToFirst()) {
                        list.add(readUser(c));
                    }
                }
            }
            return list;
        }).subscribeOn(mScheduler);
    }

    public Single<Boolean> addOrUpdateUsers(List<TUser> users) {
        return Single.fromCallable(() -> {
            SQLiteDatabase db = getDatabase();
            // One transaction for the whole batch: an exception skips setTransactionSuccessful, so
            // endTransaction rolls back every row written so far; an empty list commits nothing.
            db.beginTransaction();
            try {
                for (TUser user : users) {
                    // CONFLICT_REPLACE on the userId primary key deletes the old row and inserts
                    // the new one, so a stored user is overwritten in every column, nulls
                    // included.
                    db.insertWithOnConflict(TABLE_USER, null, toValues(user), SQLiteDatabase.CONFLICT_REPLACE);
                }
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
            return true;
        }).subscribeOn(mScheduler);
    }

    /**
     * The stored extended infos among the given ids; ids not stored are left out.
     */
    public Single<List<TUserExtendInfo>> getUserExtendInfos(Collection<Long> userIds) {
        return Single.fromCallable(() -> {
            List<TUserExtendInfo> list = new ArrayList<>(userIds.size());
            SQLiteDatabase db = getDatabase();
            for (Long userId : userIds) {
                try (Cursor c = db.query(TABLE_USER_EXTEND, null, "userId = ?", new String[]{String.valueOf(userId)},
                        null, null, null)) {
                    if (c.moveToFirst()) {
                        // Same column mapping that addOrUpdateUserExtendInfos writes; every column
                        // but userId may be null.
                        list.add(new TUserExtendInfo(
                                c.getLong(c.getColumnIndexOrThrow("userId")),
                                getString(c, "city"),
                                getString(c, "hometown"),
                                getString(c, "attributes"),
                                getString(c, "tags")));
                    }
                }
            }
            return list;
        }).subscribeOn(mScheduler);
    }

    public Single<Boolean> addOrUpdateUserExtendInfos(List<TUserExtendInfo> infos) {
        return Single.fromCallable(() -> {
            SQLiteDatabase db = getDatabase();
            db.beginTransaction();
            try {
                for (TUserExtendInfo info : infos) {
                    ContentValues values = new ContentValues();
                    values.put("userId", info.getUserId());
                    values.put("city", info.getCity());
                    values.put("hometown", info.getHometown());
                    values.put("attributes", info.getAttributes());
                    values.put("tags", info.getTags());
                    // Replaces a stored row of the same userId as a whole, like addOrUpdateUsers.
                    db.insertWithOnConflict(TABLE_USER_EXTEND, null, values, SQLiteDatabase.CONFLICT_REPLACE);
                }
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
            return true;
        }).subscribeOn(mScheduler);
    }

    private SQLiteDatabase getDatabase() throws DatabaseException {
        // Thrown inside the callable, so it reaches the subscriber as the Single's error rather
        // than the caller.
        if (mHelper == null) {
            throw new DatabaseException("Database not opened.");
        }
        return mHelper.getWritableDatabase();
    }

    /**
     * Column names must match the CREATE TABLE in onCreate and readUser; null boxed values
     * (birthday, star, isShowMyLevel, showMedal) are stored as SQL NULL, booleans as 1 or 0.
     */
    private static ContentValues toValues(TUser user) {
        ContentValues values = new ContentValues();
        values.put("userId", user.getUserId());
        values.put("nickName", user.getNickName());
        values.put("chatNo", user.getChatNo());
        values.put("portrait", user.getPortrait());
        values.put("gender", user.getGender());
        values.put("sign", user.getSign());
        values.put("region", user.getRegion());
        values.put("birthday", user.getBirthday());
        values.put("job", user.getJob());
        values.put("star", user.getStar());
        values.put("remark", user.getRemark());
        values.put("level", user.getLevel());
        values.put("charmLvl", user.getCharmLvl());
        values.put("vip", user.getVip());
        values.put("isCertified", user.getIsCertified());
        values.put("isCharged", user.getIsCharged());
        values.put("isRealPerson", user.getIsRealPerson());
        values.put("isShowMyLevel", user.getIsShowMyLevel());
        values.put("showMedal", user.getShowMedal());
        return values;
    }

    /**
     * Columns declared NOT NULL are read directly with getInt; nullable ones go through the
     * helpers below so NULL stays null instead of becoming 0 or false. Any nonzero integer reads
     * as true.
     */
    private static TUser readUser(Cursor c) {
        return new TUser(
                c.getLong(c.getColumnIndexOrThrow("userId")),
                getString(c, "nickName"),
                getString(c, "chatNo"),
                getString(c, "portrait"),
                c.getInt(c.getColumnIndexOrThrow("gender")),
                getString(c, "sign"),
                getString(c, "region"),
                getLong(c, "birthday"),
                getString(c, "job"),
                getInteger(c, "star"),
                getString(c, "remark"),
                c.getInt(c.getColumnIndexOrThrow("level")),
                c.getInt(c.getColumnIndexOrThrow("charmLvl")),
                c.getInt(c.getColumnIndexOrThrow("vip")),
                c.getInt(c.getColumnIndexOrThrow("isCertified")) != 0,
                c.getInt(c.getColumnIndexOrThrow("isCharged")) != 0,
                c.getInt(c.getColumnIndexOrThrow("isRealPerson")) != 0,
                getBoolean(c, "isShowMyLevel"),
                getBoolean(c, "showMedal"));
    }

    /**
     * getColumnIndexOrThrow throws IllegalArgumentException when the column is absent from the
     * cursor.
     */
    private static String getString(Cursor c, String column) {
        int i = c.getColumnIndexOrThrow(column);
        return c.isNull(i) ? null : c.getString(i);
    }

    private static Long getLong(Cursor c, String column) {
        int i = c.getColumnIndexOrThrow(column);
        return c.isNull(i) ? null : c.getLong(i);
    }

    private static Integer getInteger(Cursor c, String column) {
        int i = c.getColumnIndexOrThrow(column);
        return c.isNull(i) ? null : c.getInt(i);
    }

    /**
     * Three states: null for SQL NULL, true for any nonzero value, false for 0.
     */
    private static Boolean getBoolean(Cursor c, String column) {
        int i = c.getColumnIndexOrThrow(column);
        return c.isNull(i) ? null : c.getInt(i) != 0;
    }

    private static final class OpenHelper extends SQLiteOpenHelper {
        OpenHelper(String fileName) {
            // Utils.getApp supplies the application context, so the helper does not hold on to an
            // activity.
            super(Utils.getApp(), fileName, null, VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // userId INTEGER PRIMARY KEY makes it SQLite's rowid alias, the key that
            // CONFLICT_REPLACE matches on in both tables.
            db.execSQL("CREATE TABLE " + TABLE_USER + " (userId INTEGER PRIMARY KEY, nickName TEXT, chatNo TEXT,"
                    + " portrait TEXT, gender INTEGER NOT NULL, sign TEXT, region TEXT, birthday INTEGER, job TEXT,"
                    + " star INTEGER, remark TEXT, level INTEGER NOT NULL, charmLvl INTEGER NOT NULL,"
                    + " vip INTEGER NOT NULL, isCertified INTEGER NOT NULL, isCharged INTEGER NOT NULL,"
                    + " isRealPerson INTEGER NOT NULL, isShowMyLevel INTEGER, showMedal INTEGER)");
            db.execSQL("CREATE TABLE " + TABLE_USER_EXTEND + " (userId INTEGER PRIMARY KEY, city TEXT,"
                    + " hometown TEXT, attributes TEXT, tags TEXT)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }
}
