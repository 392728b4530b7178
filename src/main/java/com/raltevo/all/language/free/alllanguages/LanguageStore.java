package com.raltevo.all.language.free.alllanguages;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/**
 * The app's SQLite database: the languages, loaded from assets/languages.csv (id, name, code, icon
 * name) when the database is created, and the last selected pair of language ids.
 */
public class LanguageStore extends SQLiteOpenHelper {

	private Context context;
	private SQLiteDatabase db;

	public LanguageStore(Context context) {
		super(context, "languages.db", null, 1);
		this.context = context;
	}

	/**
	 * Creates the database on the first start (onCreate); on later starts it is left as it is.
	 */
	public void prepare() {
		getReadableDatabase();
	}

	public void open() {
		db = getWritableDatabase();
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE language (id INTEGER PRIMARY KEY, name TEXT, code TEXT, icon TEXT)");
		db.execSQL("CREATE TABLE selection (id INTEGER PRIMARY KEY, fromId INTEGER, toId INTEGER)");
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(
					context.getAssets().open("languages.csv"), "UTF-8"));
			String line;
			while ((line = reader.readLine()) != null) {
				db.execSQL("INSERT INTO language VALUES (?, ?, ?, ?)", line.split(","));
			}
			reader.close();
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	public List<Language> getLanguages() {
		List<Language> languages = new ArrayList<Language>();
		Cursor cursor = db.rawQuery("SELECT id, name, code, icon FROM language", null);
		while (cursor.moveToNext()) {
			Language language = new Language();
			language.setId(cursor.getInt(0));
			language.setName(cursor.getString(1));
			language.setCode(cursor.getString(2));
			language.setIconRes(context.getResources().getIdentifier(
					cursor.getString(3), "drawable", context.getPackageName()));
			languages.add(language);
		}
		cursor.close();
		return languages;
	}

	/**
	 * @return {fromId, toId} as last saved, or {-1, -1}, which match no language, before any save
	 */
	public int[] getSelection() {
		int[] ids = { -1, -1 };
		Cursor cursor = db.rawQuery("SELECT fromId, toId FROM selection", null);
		if (cursor.moveToFirst()) {
			ids[0] = cursor.getInt(0);
			ids[1] = cursor.getInt(1);
		}
		cursor.close();
		return ids;
	}

	public void saveSelection(int fromId, int toId) {
		db.execSQL("INSERT OR REPLACE INTO selection VALUES (1, ?, ?)",
				new Object[] { fromId, toId });
	}
}
