package shared.MobileVoip;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The application's event log, kept in SQLite.
 */
public class EventDbs extends SQLiteOpenHelper
{
	/** Made by the application before the VoIP base starts */
	public static EventDbs instance = null;

	public enum EventType
	{
		Application
	}

	public EventDbs(Context context)
	{
		// Database version 1; raising it calls onUpgrade, which leaves the table as it is.
		super(context, "events.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db)
	{
		db.execSQL("CREATE TABLE events (_id INTEGER PRIMARY KEY AUTOINCREMENT, type TEXT NOT NULL, text TEXT, time INTEGER NOT NULL)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int iOldVersion, int iNewVersion)
	{
	}

	/** Logs an event with the current time */
	public void Add(EventType eType, String sText)
	{
		// The type is stored by enum name, so renaming a constant changes the stored text; time is
		// in milliseconds since the epoch.
		getWritableDatabase().execSQL("INSERT INTO events (type, text, time) VALUES (?, ?, ?)", new Object[] { eType.name(), sText, System.currentTimeMillis() });
	}
}
