/*
 * Stores MyStop entities in my_stops, keyed by stopId, and reads them back ordered by
 * displayOrder. Writes go through the insertion adapter inside a transaction, as in the other
 * DAOs. getAllStops runs a fixed SELECT and turns each cursor row into a MyStop. The constructor
 * also prepares two shared DELETE statements next to the adapters, one for all rows and one for a
 * single stopId.
 */
package com.tapadoo.mydublinbus.lib.api.room.dao;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityDeletionOrUpdateAdapter;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.arch.persistence.room.SharedSQLiteStatement;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

public class MyStopDao_Impl extends MyStopDao {
    /**
     * The database shared by the adapters, the shared statements and the query in getAllStops.
     */
    private final RoomDatabase __db;

    private final EntityInsertionAdapter __insertionAdapterOfMyStop;

    private final EntityDeletionOrUpdateAdapter __deletionAdapterOfMyStop;

    private final EntityDeletionOrUpdateAdapter __updateAdapterOfMyStop;

    private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

    private final SharedSQLiteStatement __preparedStmtOfDeleteByStopId;

    public MyStopDao_Impl(RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfMyStop = new EntityInsertionAdapter<MyStop>(__db) {
            @Override
            public String createQuery() {
                // REPLACE on the stopId key means that inserting an existing stop again overwrites
                // its displayName, filters and displayOrder.
                return "INSERT OR REPLACE INTO `my_stops`(`stopId`,`displayName`,`filters`,`displayOrder`) VALUES (?,?,?,?)";
            }

            // Binds the stop's fields to the statement parameters.
            @Override
            public void bind(SupportSQLiteStatement stmt, MyStop value) {
                // A null binds SQL NULL, but all four my_stops columns are NOT NULL with no
                // default, so a null stopId, displayName or filters fails the insert.
                if (value.getStopId() == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindString(1, value.getStopId());
                }
                if (value.getDisplayName() == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.getDisplayName());
                }
                if (value.getFilters() == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.getFilters());
                }
                // displayOrder is bound as a long and is the column getAllStops sorts on, so lower
                // values come first.
                stmt.bindLong(4, value.getDisplayOrder());
            }
        };
        this.__deletionAdapterOfMyStop = new EntityDeletionOrUpdateAdapter<MyStop>(__db) {
            @Override
            public String createQuery() {
                return "DELETE FROM `my_stops` WHERE `stopId` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, MyStop value) {
                stmt.bindString(1, value.getStopId());
            }
        };
        this.__updateAdapterOfMyStop = new EntityDeletionOrUpdateAdapter<MyStop>(__db) {
            @Override
            public String createQuery() {
                return "UPDATE OR ABORT `my_stops` SET `stopId` = ?,`displayName` = ?,`filters` = ?,`displayOrder` = ? WHERE `stopId` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, MyStop value) {
                stmt.bindString(1, value.getStopId());
                stmt.bindString(2, value.getDisplayName());
                stmt.bindString(3, value.getFilters());
                stmt.bindLong(4, value.getDisplayOrder());
                // Parameter 5 repeats stopId for the WHERE clause. Parameter 1 writes the same
                // value into SET.
                stmt.bindString(5, value.getStopId());
            }
        };
        this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                final String _query = "DELETE from my_stops";
                return _query;
            }
        };
        this.__preparedStmtOfDeleteByStopId = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                // The one parameter takes the stopId of the row to remove. Since stopId is the
                // key, at most one row can match.
                final String _query = "DELETE from my_stops where stopId = ?";
                return _query;
            }
        };
    }

    @Override
    public void insert(final MyStop myStop) {
        __db.beginTransaction();
        try {
            __insertionAdapterOfMyStop.insert(myStop);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    /**
     * The whole list goes between a single beginTransaction and a single endTransaction, not one
     * pair per stop.
     */
    @Override
    public void insertAll(final ArrayList<MyStop> myStops) {
        __db.beginTransaction();
        try {
            __insertionAdapterOfMyStop.insert(myStops);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public List<MyStop> getAllStops() {
        // Rows sort ascending by displayOrder, so values 0, 2 and 1 come back as 0, 1, 2. Rows
        // with equal displayOrder have no defined order between them.
        final String _sql = "SELECT * from my_stops ORDER BY displayOrder ASC";
        // The 0 is the number of bound arguments, since this query has no placeholders.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        // The cursor is read on the calling thread, and the finally block below closes it.
        final Cursor _cursor = __db.query(_statement);
        try {
            // Column indexes are looked up once before the loop. getColumnIndexOrThrow throws if
            // the result lacks a column, for example when the table layout no longer matches.
            final int _cursorIndexOfStopId = _cursor.getColumnIndexOrThrow("stopId");
            final int _cursorIndexOfDisplayName = _cursor.getColumnIndexOrThrow("displayName");
            final int _cursorIndexOfFilters = _cursor.getColumnIndexOrThrow("filters");
            final int _cursorIndexOfDisplayOrder = _cursor.getColumnIndexOrThrow("displayOrder");
            // The list is sized from the row count. With no rows the loop never runs and an empty
            // list is returned, not null.
            final List<MyStop> _result = new ArrayList<MyStop>(_cursor.getCount());
            while(_cursor.moveToNext()) {
                final MyStop _item;
                final String _tmpStopId;
                _tmpStopId = _cursor.getString(_cursorIndexOfStopId);
                final String _tmpDisplayName;
                _tmpDisplayName = _cursor.getString(_cursorIndexOfDisplayName);
                final String _tmpFilters;
                _tmpFilters = _cursor.getString(_cursorIndexOfFilters);
                final long _tmpDisplayOrder;
                _tmpDisplayOrder = _cursor.getLong(_cursorIndexOfDisplayOrder);
                // The constructor arguments are, in order, stopId, displayName, filters and
                // displayOrder, matching the column order of my_stops.
                _item = new MyStop(_tmpStopId,_tmpDisplayName,_tmpFilters,_tmpDisplayOrder);
                _result.add(_item);
            }
            return _result;
        } finally {
            // Both steps sit in finally, so the cursor is closed and _statement.release runs even if
            // building a MyStop throws.
            _cursor.close();
            _statement.release();
        }
    }

}
