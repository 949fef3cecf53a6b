/*
 * Stores BusTime entities in bus_times, where each row is identified by the pair of id and stopId.
 * insert and insertAll push entities through the insertion adapter inside a transaction. deleteAll
 * clears the table through a shared statement that it acquires before its own transaction and
 * releases after it. Each createQuery column order sets the parameter numbers its bind method
 * uses.
 */
package com.tapadoo.mydublinbus.lib.api.room.dao;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityDeletionOrUpdateAdapter;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.SharedSQLiteStatement;

import java.util.ArrayList;

public class BusTimeDao_Impl extends BusTimeDao {
    /**
     * The database shared by the adapters and by the transactions in insert, insertAll and
     * deleteAll.
     */
    private final RoomDatabase __db;

    private final EntityInsertionAdapter __insertionAdapterOfBusTime;

    private final EntityDeletionOrUpdateAdapter __deletionAdapterOfBusTime;

    private final EntityDeletionOrUpdateAdapter __updateAdapterOfBusTime;

    private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

    public BusTimeDao_Impl(RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfBusTime = new EntityInsertionAdapter<BusTime>(__db) {
            @Override
            public String createQuery() {
                // INSERT OR REPLACE on id and stopId: a row with an existing key overwrites the stored one.
                return "INSERT OR REPLACE INTO `bus_times`(`sortOrder`,`id`,`stopId`,`name`,`destination`,`dueTime`) VALUES (?,?,?,?,?,?)";
            }

            // Binds the bus time's fields to the statement parameters.
            @Override
            public void bind(SupportSQLiteStatement stmt, BusTime value) {
                // sortOrder is a primitive bound with bindLong, so unlike the TEXT fields that
                // follow it needs no null check.
                stmt.bindLong(1, value.getSortOrder());
                // A null binds SQL NULL, but every bus_times column is NOT NULL with no default,
                // so a null field here makes the insert fail.
                if (value.getId() == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.getId());
                }
                if (value.getStopId() == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.getStopId());
                }
                if (value.getName() == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, value.getName());
                }
                if (value.getDestination() == null) {
                    stmt.bindNull(5);
                } else {
                    stmt.bindString(5, value.getDestination());
                }
                if (value.getDueTime() == null) {
                    stmt.bindNull(6);
                } else {
                    stmt.bindString(6, value.getDueTime());
                }
            }
        };
        this.__deletionAdapterOfBusTime = new EntityDeletionOrUpdateAdapter<BusTime>(__db) {
            @Override
            public String createQuery() {
                // Deletion and update match on id and stopId, the table's key columns.
                return "DELETE FROM `bus_times` WHERE `id` = ? AND `stopId` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, BusTime value) {
                // Parameters 1 and 2 follow the order of id and stopId in the WHERE clause.
                stmt.bindString(1, value.getId());
                stmt.bindString(2, value.getStopId());
            }
        };
        this.__updateAdapterOfBusTime = new EntityDeletionOrUpdateAdapter<BusTime>(__db) {
            @Override
            public String createQuery() {
                return "UPDATE OR ABORT `bus_times` SET `sortOrder` = ?,`id` = ?,`stopId` = ?,`name` = ?,`destination` = ?,`dueTime` = ? WHERE `id` = ? AND `stopId` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, BusTime value) {
                stmt.bindLong(1, value.getSortOrder());
                stmt.bindString(2, value.getId());
                stmt.bindString(3, value.getStopId());
                stmt.bindString(4, value.getName());
                stmt.bindString(5, value.getDestination());
                stmt.bindString(6, value.getDueTime());
                // Parameters 7 and 8 bind id and stopId again for the WHERE clause. Parameters 2
                // and 3 are the values written by SET.
                stmt.bindString(7, value.getId());
                stmt.bindString(8, value.getStopId());
            }
        };
        this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                // Has no WHERE clause and no parameters, so the shared statement needs no binding
                // before it runs.
                final String _query = "DELETE from bus_times";
                return _query;
            }
        };
    }

    /**
     * setTransactionSuccessful runs only when the adapter call returns normally, and endTransaction
     * runs in every case.
     */
    @Override
    public void insert(final BusTime busTime) {
        __db.beginTransaction();
        try {
            __insertionAdapterOfBusTime.insert(busTime);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void insertAll(final ArrayList<BusTime> busTimes) {
        __db.beginTransaction();
        try {
            // One transaction covers the whole list. If an element fails, the rows already written
            // in this call are rolled back too.
            __insertionAdapterOfBusTime.insert(busTimes);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void deleteAll() {
        // The statement is acquired before beginTransaction and released after endTransaction,
        // inside finally. That way it is returned even when execution throws.
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
        __db.beginTransaction();
        try {
            // This removes every bus_times row, across all stops.
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
            __preparedStmtOfDeleteAll.release(_stmt);
        }
    }

}
