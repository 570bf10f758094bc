/*
 * A content provider over one SQLite database that holds an accounts table and an outgoing_filters
 * table. A UriMatcher maps the three URIs to codes. Queries and updates reach only accounts,
 * inserts go to either table, and deletes are refused. The helper is built in onCreate and opens
 * the database on first use.
 */
package com.zenvetix.db;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

/**
 * The SIP accounts and their outgoing filters, in SQLite.
 */
public class DBProvider extends ContentProvider {
	public static final String AUTHORITY = "com.zenvetix.db";
	public static final String[] ACCOUNT_FULL_PROJECTION = {
			"id", "acc_id", "reg_uri", "proxy", "realm", "username", "data", "scheme", "datatype",
			"transport", "wizard", "use_rfc5626", "rfc5626_instance_id"
	};

	private static final int ACCOUNTS = 1;
	private static final int ACCOUNTS_ID = 2;
	private static final int FILTERS = 3;
	private static final UriMatcher URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
	static {
		URI_MATCHER.addURI(AUTHORITY, "accounts", ACCOUNTS);
		// The wildcard matches any single path segment, which query and update bind as the row id.
		URI_MATCHER.addURI(AUTHORITY, "accounts/*", ACCOUNTS_ID);
		URI_MATCHER.addURI(AUTHORITY, "outgoing_filters", FILTERS);
	}

	private SQLiteOpenHelper dbHelper;

	@Override
	public boolean onCreate() {
		// Version 1 with an empty onUpgrade, so raising the version would leave existing tables
		// unchanged.
		dbHelper = new SQLiteOpenHelper(getContext(), "com.zenvetix.db", null, 1) {
			@Override
			public void onCreate(SQLiteDatabase db) {
				db.execSQL("CREATE TABLE accounts (id INTEGER PRIMARY KEY AUTOINCREMENT, acc_id TEXT, reg_uri TEXT,"
						+ " proxy TEXT, realm TEXT, username TEXT, data TEXT, scheme TEXT, datatype INTEGER,"
						+ " transport INTEGER, wizard TEXT, use_rfc5626 INTEGER, rfc5626_instance_id TEXT)");
				db.execSQL("CREATE TABLE outgoing_filters (id INTEGER PRIMARY KEY AUTOINCREMENT, account INTEGER)");
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		};
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		switch (URI_MATCHER.match(uri)) {
		case ACCOUNTS:
			return db.query("accounts", projection, selection, selectionArgs, null, null, sortOrder);
		case ACCOUNTS_ID:
			// The caller's selection is ignored here and only the id from the URI filters, so
			// accounts/1 returns at most one row.
			return db.query("accounts", projection, "id=?", new String[] { uri.getLastPathSegment() },
					null, null, sortOrder);
		default:
			// outgoing_filters URIs also land here, since the filters table has no query case.
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		String table;
		switch (URI_MATCHER.match(uri)) {
		case ACCOUNTS:
			table = "accounts";
			break;
		case FILTERS:
			table = "outgoing_filters";
			break;
		default:
			throw new IllegalArgumentException("Cannot insert into " + uri);
		}
		long rowId = dbHelper.getWritableDatabase().insertOrThrow(table, null, values);
		// Returns the table URI with the new row id appended; the first account in a fresh table
		// gives accounts/1, because AUTOINCREMENT starts at 1.
		return ContentUris.withAppendedId(uri, rowId);
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		if (URI_MATCHER.match(uri) != ACCOUNTS_ID) {
			throw new IllegalArgumentException("Cannot update " + uri);
		}
		// Only the row named in the URI is updated; selection and selectionArgs are not used.
		return dbHelper.getWritableDatabase().update("accounts", values, "id=?",
				new String[] { uri.getLastPathSegment() });
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		throw new UnsupportedOperationException("Cannot delete " + uri);
	}

	@Override
	public String getType(Uri uri) {
		// No MIME type is declared for any URI.
		return null;
	}
}
