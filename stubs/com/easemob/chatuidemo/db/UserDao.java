// Stand-in for the IM UI kit's contact table (no SDK is served to this build). The contacts are
// kept in an SQLite database of the stand-in's own, "stub_im.db", table "users".
package com.easemob.chatuidemo.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.easemob.chatuidemo.domain.User;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UserDao {

    private final DbHelper helper;

    public UserDao(Context context) {
        helper = DbHelper.getInstance(context);
    }

    /**
     * The given list replaces what was kept before, in one transaction. Only the user name and the
     * nick are stored; the header is worked out again when the list is shown.
     */
    public void saveContactList(List<User> contactList) {
        SQLiteDatabase db = helper.getWritableDatabase();
        db.beginTransaction();
        try {
            db.execSQL("DELETE FROM users");
            for (User user : contactList) {
                db.execSQL("INSERT OR REPLACE INTO users (username, nick) VALUES (?, ?)",
                        new Object[]{user.getUsername(), user.getNick()});
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * The kept contacts, keyed by user name; empty when none were saved.
     */
    public Map<String, User> getContactList() {
        Map<String, User> users = new HashMap<String, User>();
        Cursor cursor = helper.getReadableDatabase().rawQuery("SELECT username, nick FROM users", null);
        try {
            while (cursor.moveToNext()) {
                User user = new User();
                user.setUsername(cursor.getString(0));
                user.setNick(cursor.getString(1));
                users.put(user.getUsername(), user);
            }
        } finally {
            cursor.close();
        }
        return users;
    }

    private static class DbHelper extends SQLiteOpenHelper {

        private static DbHelper instance;

        static synchronized DbHelper getInstance(Context context) {
            if (instance == null) {
                instance = new DbHelper(context.getApplicationContext());
            }
            return instance;
        }

        private DbHelper(Context context) {
            super(context, "stub_im.db", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE users (username TEXT PRIMARY KEY, nick TEXT)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }
}
