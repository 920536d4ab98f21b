/*
 * Opens one SQLite file through a lazily made singleton. yc_static maps a text key to a real
 * total, and its primary key allows only one row per key.
 */
package app.ads.max.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The plug-in's database: yc_static holds named totals, the 'arpu' row from its creation on.
 */
public class DatabaseHelper extends SQLiteOpenHelper {

    private static DatabaseHelper instance;

    private DatabaseHelper(Context context) {
        super(context, "app_ads_max.db", null, 1);
    }

    /**
     * synchronized so that two threads cannot make two helpers; only the application context is
     * kept.
     */
    public static synchronized DatabaseHelper getInstance(Context context) {
        if (instance == null) instance = new DatabaseHelper(context.getApplicationContext());
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("create table yc_static (static_key text primary key, static_bid real not null default 0)");
        db.execSQL("insert into yc_static (static_key, static_bid) values (?, ?)", new Object[]{"arpu", 0});
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
