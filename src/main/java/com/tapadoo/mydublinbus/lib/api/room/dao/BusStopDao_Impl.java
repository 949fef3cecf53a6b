/*
 * Writes BusStop entities into bus_stops through statements held by Room adapters, which the
 * constructor builds once per DAO. insert and insertAll each wrap the insertion adapter in a
 * transaction on the shared RoomDatabase, and the adapters compile their SQL from createQuery. The
 * column order in each createQuery string fixes the parameter indexes that the matching bind
 * fills, so the two must change together.
 */
package com.tapadoo.mydublinbus.lib.api.room.dao;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityDeletionOrUpdateAdapter;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.SharedSQLiteStatement;

import java.util.ArrayList;

public class BusStopDao_Impl extends BusStopDao {
    /**
     * The database that every adapter and shared statement is tied to, and on which insert and
     * insertAll open their transactions.
     */
    private final RoomDatabase __db;

    private final EntityInsertionAdapter __insertionAdapterOfBusStop;

    private final EntityDeletionOrUpdateAdapter __deletionAdapterOfBusStop;

    private final EntityDeletionOrUpdateAdapter __updateAdapterOfBusStop;

    private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

    public BusStopDao_Impl(RoomDatabase __db) {
        this.__db = __db;
        // INSERT OR REPLACE means a stop whose stopId already exists replaces the stored row
        // instead of raising a key conflict. Inserting stop 123 twice leaves one row holding the
        // second call's values.
        this.__insertionAdapterOfBusStop = new EntityInsertionAdapter<BusStop>(__db) {
            @Override
            public String createQuery() {
                return "INSERT OR REPLACE INTO `bus_stops`(`longitude`,`latitude`,`lastUpdated`,`stopId`,`displayStopId`,`shortName`,`shortNameLocalized`,`fullName`,`fullNameLocalized`,`userDisplayName`,`isMine`) VALUES (?,?,?,?,?,?,?,?,?,?,?)";
            }

            // Binds the stop's fields to the statement parameters.
            @Override
            public void bind(SupportSQLiteStatement stmt, BusStop value) {
                // A null getter binds SQL NULL. bus_stops declares longitude and most other
                // columns NOT NULL with no default, so a null in those fails the insert. Only
                // fullNameLocalized and userDisplayName accept it.
                if (value.getLongitude() == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindString(1, value.getLongitude());
                }
                if (value.getLatitude() == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.getLatitude());
                }
                if (value.getLastUpdated() == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.getLastUpdated());
                }
                // stopId is parameter 4 because it is the fourth column listed in createQuery. It
                // is also the key that REPLACE matches on.
                if (value.getStopId() == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, value.getStopId());
                }
                if (value.getDisplayStopId() == null) {
                    stmt.bindNull(5);
                } else {
                    stmt.bindString(5, value.getDisplayStopId());
                }
                if (value.getShortName() == null) {
                    stmt.bindNull(6);
                } else {
                    stmt.bindString(6, value.getShortName());
                }
                if (value.getShortNameLocalized() == null) {
                    stmt.bindNull(7);
                } else {
                    stmt.bindString(7, value.getShortNameLocalized());
                }
                if (value.getFullName() == null) {
                    stmt.bindNull(8);
                } else {
                    stmt.bindString(8, value.getFullName());
                }
                if (value.getFullNameLocalized() == null) {
                    stmt.bindNull(9);
                } else {
                    stmt.bindString(9, value.getFullNameLocalized());
                }
                if (value.getUserDisplayName() == null) {
                    stmt.bindNull(10);
                } else {
                    stmt.bindString(10, value.getUserDisplayName());
                }
                // The boolean is stored as 1 for true and 0 for false in the INTEGER isMine
                // column.
                final int _tmp;
                _tmp = value.isMine() ? 1 : 0;
                stmt.bindLong(11, _tmp);
            }
        };
        this.__deletionAdapterOfBusStop = new EntityDeletionOrUpdateAdapter<BusStop>(__db) {
            @Override
            public String createQuery() {
                return "DELETE FROM `bus_stops` WHERE `stopId` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, BusStop value) {
                // Only the key is bound, as the single parameter of the WHERE clause.
                stmt.bindString(1, value.getStopId());
            }
        };
        this.__updateAdapterOfBusStop = new EntityDeletionOrUpdateAdapter<BusStop>(__db) {
            @Override
            public String createQuery() {
                // OR ABORT means a constraint conflict, such as setting stopId to one another row
                // already has, aborts the statement.
                return "UPDATE OR ABORT `bus_stops` SET `longitude` = ?,`latitude` = ?,`lastUpdated` = ?,`stopId` = ?,`displayStopId` = ?,`shortName` = ?,`shortNameLocalized` = ?,`fullName` = ?,`fullNameLocalized` = ?,`userDisplayName` = ?,`isMine` = ? WHERE `stopId` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, BusStop value) {
                stmt.bindString(1, value.getLongitude());
                stmt.bindString(2, value.getLatitude());
                stmt.bindString(3, value.getLastUpdated());
                stmt.bindString(4, value.getStopId());
                stmt.bindString(5, value.getDisplayStopId());
                stmt.bindString(6, value.getShortName());
                stmt.bindString(7, value.getShortNameLocalized());
                stmt.bindString(8, value.getFullName());
                stmt.bindString(9, value.getFullNameLocalized());
                if (value.getUserDisplayName() == null) {
                    stmt.bindNull(10);
                } else {
                    stmt.bindString(10, value.getUserDisplayName());
                }
                stmt.bindLong(11, value.isMine() ? 1 : 0);
                // Parameter 12 binds stopId again, this time for the WHERE clause that picks the
                // row to update. Parameter 4 writes the same value into the SET list.
                stmt.bindString(12, value.getStopId());
            }
        };
        this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                // Removes every row in bus_stops. SharedSQLiteStatement lets callers reuse one
                // compiled statement instead of preparing it each time.
                final String _query = "DELETE from bus_stops";
                return _query;
            }
        };
    }

    /**
     * setTransactionSuccessful is reached only if the adapter call returns normally.
     * endTransaction runs in every case, including when that call throws.
     */
    @Override
    public void insert(final BusStop busStop) {
        __db.beginTransaction();
        try {
            __insertionAdapterOfBusStop.insert(busStop);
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
    public void insertAll(final ArrayList<BusStop> busStops) {
        __db.beginTransaction();
        try {
            // The adapter binds and executes each list element on the same compiled statement. An
            // empty list writes nothing, and the transaction still commits.
            __insertionAdapterOfBusStop.insert(busStops);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

}
