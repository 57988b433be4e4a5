/*
 * Wraps one SQLite database, editions.db, with an editions table and a pages table, each keyed by
 * a unique guid text column and read back as PS_EditionModel or PS_PageModel. open must be called
 * before any query or change, since every method uses the database field it sets; close releases
 * the helper. Download state lives in the edition row and is moved by small setters, each a
 * single-column update by guid. Deletions pair the database rows with the files under the app's
 * pdf folder.
 */
package com.sollario.android.reader.framework.sql;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.sollario.android.reader.framework.core.IndexedHashMap;
import com.sollario.android.reader.framework.sql.models.PS_EditionModel;
import com.sollario.android.reader.framework.sql.models.PS_PageModel;

import java.io.File;
import java.util.ArrayList;

/**
 * The saved editions (with their download state) and the saved pages, kept in SQLite. Editions
 * come back in the order they were queued. Deleting an edition, or everything, also deletes the
 * downloaded files under files/pdf.
 */
public class PS_EditionDataSource {

	private static final String EDITIONS = "editions";
	private static final String PAGES = "pages";
	/**
	 * Column order here is the order that toEdition and toPage read by index, so adding or moving
	 * a name means changing the matching reader too.
	 */
	private static final String[] EDITION_COLUMNS = { "guid", "pubguid", "name", "pagecount", "state", "progress", "lastmodified" };
	private static final String[] PAGE_COLUMNS = { "guid", "eguid", "pubguid", "page", "name" };

	private static class PS_EditionDbHelper extends SQLiteOpenHelper {

		public PS_EditionDbHelper(Context context) {
			// onCreate runs only when the database file does not yet exist, so editing it does not
			// change an existing database.
			super(context, "editions.db", null, 1);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// Because guid is UNIQUE, inserting a duplicate guid fails: SQLiteDatabase.insert logs
			// the conflict and returns -1 instead of throwing, and the first row stays as it was.
			// The AUTOINCREMENT _id records insertion order.
			db.execSQL("CREATE TABLE " + EDITIONS + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, guid TEXT UNIQUE, pubguid TEXT, name TEXT, pagecount INTEGER, state INTEGER, progress INTEGER, lastmodified TEXT)");
			db.execSQL("CREATE TABLE " + PAGES + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, guid TEXT UNIQUE, eguid TEXT, pubguid TEXT, page INTEGER, name TEXT)");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}
	}

	private PS_EditionDbHelper dbHelper;
	private SQLiteDatabase database;
	private Context context;

	public PS_EditionDataSource(Context context) {
		this.context = context;
		dbHelper = new PS_EditionDbHelper(context);
	}

	public void open() {
		// The first call creates the database file and runs onCreate.
		database = dbHelper.getWritableDatabase();
	}

	public void close() {
		// Closing the helper also closes the database that open returned, so open has to be called
		// again before further use.
		dbHelper.close();
	}

	public IndexedHashMap<String, PS_EditionModel> getEditions() {
		IndexedHashMap<String, PS_EditionModel> editions = new IndexedHashMap<String, PS_EditionModel>();
		// Sorting by _id gives insertion order, which the state setters never change; that is how
		// a resumed edition keeps its place in the queue. Keying by guid in an IndexedHashMap lets
		// callers look up by guid or by position.
		Cursor cursor = database.query(EDITIONS, EDITION_COLUMNS, null, null, null, null, "_id");
		while (cursor.moveToNext()) {
			PS_EditionModel edition = toEdition(cursor);
			editions.put(edition.guid, edition);
		}
		cursor.close();
		return editions;
	}

	public PS_EditionModel getEdition(String guid) {
		Cursor cursor = database.query(EDITIONS, EDITION_COLUMNS, "guid = ?", new String[] { guid }, null, null, null);
		// moveToFirst is false when no row matches, which gives null. The unique guid means there
		// is at most one row.
		PS_EditionModel edition = cursor.moveToFirst() ? toEdition(cursor) : null;
		cursor.close();
		return edition;
	}

	private PS_EditionModel toEdition(Cursor cursor) {
		PS_EditionModel edition = new PS_EditionModel();
		edition.guid = cursor.getString(0);
		edition.pubGuid = cursor.getString(1);
		edition.name = cursor.getString(2);
		edition.pageCount = cursor.getInt(3);
		edition.download_state = cursor.getInt(4);
		edition.downloadProgress = cursor.getInt(5);
		edition.lastModified = cursor.getString(6);
		return edition;
	}

	public void createEdition(String guid, String pubGuid, int pageCount, String name) {
		ContentValues values = new ContentValues();
		values.put("guid", guid);
		values.put("pubguid", pubGuid);
		values.put("name", name);
		values.put("pagecount", pageCount);
		// New editions start with state 0, the value resumeDownload also writes, and progress -1
		// until setDownloadProgress stores a number.
		values.put("state", 0);
		values.put("progress", -1);
		database.insert(EDITIONS, null, values);
	}

	private void updateEdition(String guid, String column, Object value) {
		ContentValues values = new ContentValues();
		// Only Integer and String values are handled: any other type fails the String cast with
		// ClassCastException, and null takes the String branch and stores SQL NULL. A guid with no
		// row changes nothing.
		if (value instanceof Integer) {
			values.put(column, (Integer) value);
		} else {
			values.put(column, (String) value);
		}
		database.update(EDITIONS, values, "guid = ?", new String[] { guid });
	}

	public void startDownload(String guid) {
		// startDownload writes 2 and pauseDownload writes 1; notifyDownloadFinished writes 4.
		updateEdition(guid, "state", 2);
	}

	public void pauseDownload(String guid) {
		updateEdition(guid, "state", 1);
	}

	/**
	 * Puts the edition back in the queue, in its place.
	 */
	public void resumeDownload(String guid) {
		updateEdition(guid, "state", 0);
	}

	public void setDownloadProgress(String guid, int progress) {
		updateEdition(guid, "progress", progress);
	}

	public void notifyDownloadFinished(String guid) {
		// State and progress change in one update, so the row never shows state 4 alongside an
		// older progress.
		ContentValues values = new ContentValues();
		values.put("state", 4);
		values.put("progress", 100);
		database.update(EDITIONS, values, "guid = ?", new String[] { guid });
	}

	public void setLastModifiedDate(String guid, String date) {
		updateEdition(guid, "lastmodified", date);
	}

	public void deleteEdition(String guid) {
		database.delete(EDITIONS, "guid = ?", new String[] { guid });
		// The row goes first, then files/pdf/<guid> with everything inside it. File deletions that
		// fail are not reported.
		deleteFiles(new File(context.getFilesDir() + "/pdf/" + guid));
	}

	public ArrayList<PS_PageModel> getAllPages() {
		ArrayList<PS_PageModel> pages = new ArrayList<PS_PageModel>();
		// Pages come back in the order they were saved.
		Cursor cursor = database.query(PAGES, PAGE_COLUMNS, null, null, null, null, "_id");
		while (cursor.moveToNext()) {
			pages.add(toPage(cursor));
		}
		cursor.close();
		return pages;
	}

	public PS_PageModel getPage(String guid) {
		Cursor cursor = database.query(PAGES, PAGE_COLUMNS, "guid = ?", new String[] { guid }, null, null, null);
		PS_PageModel page = cursor.moveToFirst() ? toPage(cursor) : null;
		cursor.close();
		return page;
	}

	private PS_PageModel toPage(Cursor cursor) {
		PS_PageModel page = new PS_PageModel();
		page.guid = cursor.getString(0);
		page.eguid = cursor.getString(1);
		page.pubGuid = cursor.getString(2);
		page.page = cursor.getInt(3);
		page.name = cursor.getString(4);
		return page;
	}

	/**
	 * eid and pid are stored as eguid and pubguid. A duplicate guid is refused, as for editions.
	 */
	public void createPage(String guid, String eid, String pid, int pnum, String name) {
		ContentValues values = new ContentValues();
		values.put("guid", guid);
		values.put("eguid", eid);
		values.put("pubguid", pid);
		values.put("page", pnum);
		values.put("name", name);
		database.insert(PAGES, null, values);
	}

	public void deletePage(String guid) {
		database.delete(PAGES, "guid = ?", new String[] { guid });
	}

	/**
	 * Removes every edition and page and every downloaded file.
	 */
	public void removeAll() {
		// Both tables are emptied, and then the whole pdf folder is removed, the folder itself
		// included.
		database.delete(EDITIONS, null, null);
		database.delete(PAGES, null, null);
		deleteFiles(new File(context.getFilesDir() + "/pdf"));
	}

	private void deleteFiles(File file) {
		// Depth-first: children are deleted before their parent, since File.delete cannot remove a
		// non-empty directory. listFiles is null for a plain file or a missing path, which ends
		// the recursion. The result of delete is ignored, so failures pass silently.
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				deleteFiles(child);
			}
		}
		file.delete();
	}
}
