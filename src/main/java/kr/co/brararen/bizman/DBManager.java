/*
 * Wraps the SQLite file "local.db" so that callers can run raw SQL and read a small code/value
 * table named cookie. No schema is created or upgraded here. Every method opens a database, runs
 * its SQL and closes the handle in a finally block. Failures are never thrown: the SQLException
 * message goes to the shared Cmf._lastMessage and the method returns false, a partial count, an
 * empty list or an empty string.
 */
package kr.co.brararen.bizman;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public class DBManager extends SQLiteOpenHelper
{
	public DBManager(Context _con)
	{
		// The database is "local.db" at version 1, and a null factory means the default cursor is
		// used.
		super(_con, "local.db", null, 1);
	}
	
	public DBManager(Context _con, String _name, SQLiteDatabase.CursorFactory _factory, int _version)
	{
		super(_con, _name, _factory, _version);
	}

	/**
	 * Creates no tables, so set() and get() only work once a two-column cookie table (code, value)
	 * exists, for example through execute().
	 */
	@Override
	public void onCreate(SQLiteDatabase _db) {}

	@Override
	public void onUpgrade(SQLiteDatabase _db, int _oldver, int _newver) {}

	/**
	 * Returns true on success and false on an SQLException. The finally block still closes the
	 * handle after the early return.
	 */
	public boolean execute(String _query)
	{
		SQLiteDatabase db = getWritableDatabase();
		
		try
		{
			db.execSQL(_query);
		}
		
		catch(SQLException e)
		{
			Cmf._lastMessage = e.getMessage();
			return false;
		}

		finally
		{
			if (db != null)
				db.close(); 
		}

		return true;
	}

	/**
	 * Runs the statements in list order and stops at the first failure. With no transaction,
	 * statements that already ran stay applied. For example, if the second of three fails, the
	 * result is 1. An empty list gives 0.
	 */
	public int execute(List<String> _query)
	{
		SQLiteDatabase db = getWritableDatabase();
		int cnt = 0;
		
		try
		{
			for (int i = 0; i < _query.size(); i++)
			{
				db.execSQL(_query.get(i));
				cnt++;
			}
		}
		
		catch(SQLException e)
		{
			Cmf._lastMessage = e.getMessage();
		}

		finally
		{
			if (db != null)
				db.close();
		}

		return cnt;
	}

	/**
	 * Each result row becomes a map from column name to string value, in column order. A duplicate
	 * column name overwrites the earlier value. On error or with no rows, the list is empty.
	 */
	public ArrayList<LinkedHashMap<String, String>> query(String _query)
	{
		ArrayList<LinkedHashMap<String, String>> datas = new ArrayList<LinkedHashMap<String, String>>();
		SQLiteDatabase db = getReadableDatabase();

		try
		{
			// '#' in column names of select statements is swapped for a placeholder while querying
			boolean isSel = _query.indexOf("select") == 0;
			// Only a query starting with "select" at index 0 gets the substitution. It applies to
			// the whole query text, but only column names are mapped back.
			Cursor c = db.rawQuery(isSel ? _query.replaceAll("#", "XSHARP") : _query, null);
			
			while (c.moveToNext())
			{
				LinkedHashMap<String, String> data = new LinkedHashMap<String, String>();

				for (int i = 0; i < c.getColumnCount(); i++)
				{
					data.put(isSel ? c.getColumnName(i).replaceAll("XSHARP", "#") : c.getColumnName(i), c.getString(i));
				}
				
				datas.add(data);
			}
			c.close();
		}
		
		catch (SQLException e)
		{
			Cmf._lastMessage = e.getMessage();
		}
		
		finally
		{
			if (db != null)
				db.close();
		}

		return datas;
	}
	
	public String getTableScript(String _table)
	{
		SQLiteDatabase db = getReadableDatabase();
		String pks = "", cols = "";

		try
		{
			Cursor c = db.rawQuery("PRAGMA table_info(" + _table + ")", null);
			
			while (c.moveToNext())
			{
				if (cols.length() > 0) cols += ", ";
				cols += c.getString(c.getColumnIndex("name")) + " text";
				if (c.getInt(c.getColumnIndex("pk")) > 0)
				{
					if (pks.length() > 0) pks += ", ";
					pks += c.getString(c.getColumnIndex("name"));
				}
			}
			c.close();
		}
		
		catch (SQLException e)
		{
			Cmf._lastMessage = e.getMessage();
			// An SQL error yields "", not a partial script.
			return "";
		}
		
		finally
		{
			if (db != null)
				db.close();
		}
		
		String script;
		
		if (pks.length() > 0)
		{
			script = "create table if not exists " + _table + " (" + cols + ", primary key(" + pks + "))";
		}
		
		else
		{
			script = "create table if not exists " + _table + " (" + cols + ")";
		}
		return script;
	}

	/**
	 * "insert or replace" overwrites any existing row for the same code. String.valueOf turns a
	 * null argument into the text "null".
	 */
	public void set(String _code, String _value)
	{
		SQLiteDatabase sdb = getReadableDatabase();

		try
		{
			sdb.execSQL("insert or replace into cookie values (?,?)", new Object[] { String.valueOf(_code), String.valueOf(_value) });
		}
		
		catch (SQLException e)
		{
			Cmf._lastMessage = e.getMessage();
		}
		
		finally
		{
			if (sdb != null)
			{
				sdb.close();
			}
		}
	}
	
	public String get(String _code)
	{
		return get(_code, null);
	}
	
	/**
	 * Returns the stored value. A missing row gives _default when it is non-null and "" otherwise;
	 * an SQL error also gives "".
	 */
	public String get(String _code, String _default)
	{
		String value = "";
		SQLiteDatabase sdb = getReadableDatabase();

		try
		{
			// rawQuery() : 문장을 바로 실행
			Cursor c = sdb.rawQuery("SELECT value FROM cookie where code=?", new String[] { String.valueOf(_code) });

			if (c != null)
			{
				// 현재 가리키고 있는 검색정보 이동, 처음은 -1
				// 처음부터 다음로 성공하면 포인터 이동 가능
				if (c.moveToFirst())
				{
					value = c.getString(0);
				}
				
				else if (_default != null)
				{
					value = _default;
				}
				
				// 연결 끊어줌
				c.close();
			}
		}
		
		catch (SQLException e)
		{
			Cmf._lastMessage = e.getMessage();
		}
		
		finally
		{
			if (sdb != null)
			{
				sdb.close();
			}
		}
		
		return value;
	}

	/**
	 * Passes the default as text, so a missing code parses back to _default.
	 */
	public int i(String _code, int _default)
	{
		return Cmf.parseInt(get(_code, "" + _default));
	}
}
