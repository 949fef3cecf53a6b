package com.tapadoo.mydublinbus.lib.api.room.dao;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityDeletionOrUpdateAdapter;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.SharedSQLiteStatement;

import java.util.ArrayList;

/**
 * DAO for BusTime. The adapters and statements are built once in the constructor and reused by
 * every call.
 */
public class BusTimeDao_Impl extends BusTimeDao {
    private final RoomDatabase __db;

    private final EntityInsertionAdapter __insertionAdapterOfBusTime;

    private final EntityDeletionOrUpdateAdapter __deletionAdapterOfBusTime;

    private final EntityDeletionOrUpdateAdapter __updateAdapterOfBusTime;

    private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

    public BusTimeDao_Impl(RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfBusTime = new EntityInsertionAdapter<BusTime>(__db) {
            @Override
            public String a() {
                // INSERT OR REPLACE on id: a row with an existing id overwrites the stored one.
                return "INSERT OR REPLACE INTO `BusTime`(`fontIndex`,`id`,`stopId`,`name`,`destination`,`dueTime`) VALUES (?,?,?,?,?,?)";
            }

            // Binds the bus time's fields to the statement parameters.
            @Override
            public void a(SupportSQLiteStatement stmt, BusTime value) {
                // The fontIndex column takes getSortOrder's value. The column name stays fontIndex
                // whatever the Java getter is called.
                stmt.a(1, value.getSortOrder());
                if (value.getId() == null) {
                    stmt.a(2);
                } else {
                    stmt.a(2, value.getId());
                }
                if (value.getStopId() == null) {
                    stmt.a(3);
                } else {
                    stmt.a(3, value.getStopId());
                }
                if (value.getName() == null) {
                    stmt.a(4);
                } else {
                    stmt.a(4, value.getName());
                }
                if (value.getDestination() == null) {
                    stmt.a(5);
                } else {
                    stmt.a(5, value.getDestination());
                }
                if (value.getDueTime() == null) {
                    stmt.a(6);
                } else {
                    stmt.a(6, value.getDueTime());
                }
            }
        };
        this.__deletionAdapterOfBusTime = new EntityDeletionOrUpdateAdapter<BusTime>(__db) {
            @Override
            public String a() {
                // Deletion and update match on id, the table's only key column.
                return "DELETE FROM `BusTime` WHERE `id` = ?";
            }
        };
        this.__updateAdapterOfBusTime = new EntityDeletionOrUpdateAdapter<BusTime>(__db) {
            @Override
            public String a() {
                return "UPDATE OR ABORT `BusTime` SET `fontIndex` = ?,`id` = ?,`stopId` = ?,`name` = ?,`destination` = ?,`dueTime` = ? WHERE `id` = ?";
            }
        };
        this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
            @Override
            public String a() {
                final String _query = "DELETE from BusTime";
                return _query;
            }
        };
    }

    /**
     * h runs only when the adapter call returns normally, and g runs in every case.
     */
    @Override
    public void insert(final BusTime busTime) {
        __db.f();
        try {
            __insertionAdapterOfBusTime.a(busTime);
            __db.h();
        } finally {
            __db.g();
        }
    }

    @Override
    public void insertAll(final ArrayList<BusTime> busTimes) {
        __db.f();
        try {
            __insertionAdapterOfBusTime.a(busTimes);
            __db.h();
        } finally {
            __db.g();
        }
    }

    @Override
    public void deleteAll() {
        // The statement is obtained before f and handed back after g, inside finally. That way it
        // is returned even when execution throws.
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.c();
        __db.f();
        try {
            // This removes every BusTime row, across all stops.
            _stmt.a();
            __db.h();
        } finally {
            __db.g();
            __preparedStmtOfDeleteAll.a(_stmt);
        }
    }

}
