/*
 * Builds an area SQLite database from a bundled asset once, then opens it read-only.
 * createDatabase has to run before openDatabase or getDatabase, because those only open the file
 * at the database path and never create it. getDatabase keeps one handle in the field and opens it
 * again after closeDatabase or before first use.
 */
package com.dorremex.fanlemeapp.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;

/**
 * 省市区数据库：表 city(uuid, areaname, parentid)，省的 parentid 为空。首次使用时从 assets/area.csv
 * （行政区划代码，每行 uuid,areaname,parentid）建到应用的数据库目录。
 */
public class AreaDatabaseHelper {

	private static final String DB_NAME = "area.db";

	private final Context context;
	private SQLiteDatabase database;

	public AreaDatabaseHelper(Context context) {
		this.context = context;
	}

	/**
	 * Builds the database unless it exists; a failed build is deleted so the next call retries.
	 */
	public void createDatabase() {
		File file = context.getDatabasePath(DB_NAME);
		if (file.exists()) {
			return;
		}
		// The database directory may not exist yet on first run, and openOrCreateDatabase needs
		// it.
		file.getParentFile().mkdirs();
		SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(file, null);
		boolean built = false;
		// All rows go in one transaction: either the whole file is inserted, or after a failure
		// nothing is committed.
		db.beginTransaction();
		try {
			db.execSQL("create table city (uuid text primary key, areaname text, parentid text)");
			SQLiteStatement insert = db.compileStatement("insert into city values (?, ?, ?)");
			BufferedReader reader = new BufferedReader(new InputStreamReader(context.getAssets().open("area.csv"), "UTF-8"));
			// The first line is skipped as a header.
			reader.readLine();
			String line;
			while ((line = reader.readLine()) != null) {
				// A limit of -1 keeps trailing empty fields, so "a,b," splits into "a", "b" and ""
				// instead of only two fields, and fields[2] exists.
				String[] fields = line.split(",", -1);
				insert.bindString(1, fields[0]);
				insert.bindString(2, fields[1]);
				// An empty parent column is stored as NULL, which is how provinces are marked.
				if ("".equals(fields[2])) {
					insert.bindNull(3);
				} else {
					insert.bindString(3, fields[2]);
				}
				insert.executeInsert();
			}
			reader.close();
			db.setTransactionSuccessful();
			built = true;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			db.endTransaction();
			db.close();
		}
		// A half-built file would pass the exists() check on the next call and never be rebuilt,
		// so it is deleted.
		if (!built) {
			context.deleteDatabase(DB_NAME);
		}
	}

	public SQLiteDatabase openDatabase() {
		// Opened read-only, so any write through this handle fails.
		database = SQLiteDatabase.openDatabase(context.getDatabasePath(DB_NAME).getPath(), null,
				SQLiteDatabase.OPEN_READONLY);
		return database;
	}

	/**
	 * The open database, opened again when it was closed.
	 */
	public SQLiteDatabase getDatabase() {
		if (database == null || !database.isOpen()) {
			openDatabase();
		}
		return database;
	}

	public void closeDatabase() {
		if (database != null) {
			database.close();
		}
	}
}
