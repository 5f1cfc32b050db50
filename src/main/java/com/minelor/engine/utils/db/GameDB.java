/*
 * Opens the local SQLite file "gamedata.sqlite" at schema version 1 through a lazily built single
 * SQLiteOpenHelper. On first open it creates the order_info table that DBUtils reads and writes.
 */
package com.minelor.engine.utils.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.minelor.engine.GameActivity;
import com.minelor.enginenew.utils.system.DeviceInfo;

public class GameDB  extends SQLiteOpenHelper {
	
	static private final boolean DEBUG = false;
	static private final String TAG = "GameDB";
	
	private static final String DATABASE_PATH = "/data/data/" + DeviceInfo.getPackageName() + "/databases";
	private static final String DATABASE_FILENAME = "gamedata.sqlite";
	private static final int DATABASE_VERSION = 1;
	
    private static GameDB sharedDB = null;
    
    /**
     * Synchronized so concurrent first calls create only one helper. GameActivity.gameActivity
     * must already be set, because its application context is used.
     */
    public static synchronized GameDB sharedDB(){
        if (sharedDB == null) {
        	createDatabase();
        	sharedDB = new GameDB(GameActivity.gameActivity.getApplicationContext());
        }
        return sharedDB;
    }

    private GameDB(Context context) {
    	super(context, DATABASE_FILENAME, null, DATABASE_VERSION);
    }
    
    public void onCreate(SQLiteDatabase db) {
    	Log.d(TAG, "DB onCreate");
    	// IF NOT EXISTS makes re-running harmless. Both flags default to 0, and create_date is
    	// filled with local time when the row is inserted.
    	db.execSQL("CREATE TABLE IF NOT EXISTS order_info (order_id TEXT, item_id TEXT, user_name TEXT, "
    			+ "payment_channel INTEGER, item_name TEXT, serial_num TEXT, is_succeeded INTEGER DEFAULT 0, "
    			+ "is_closed INTEGER DEFAULT 0, create_date TEXT DEFAULT (datetime('now', 'localtime')), close_date TEXT)");
    }
    
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    	// Only logs; with the version fixed at 1, no migration runs.
    	Log.d(TAG, "DB onUpgrade");
    }
	
	private static void createDatabase() {
	}
	
}
