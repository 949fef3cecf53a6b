/*
 * Sets up the SQLite side of the app's Room database. createOpenHelper builds a RoomOpenHelper
 * delegate that creates, drops and checks three tables, then hands a configuration holding that
 * callback to the configured helper factory. When the file opens, onOpen stores it in mDatabase
 * and starts invalidation tracking over the same three tables that createInvalidationTracker
 * names. clearAllTables empties all three in one transaction off the main thread. The three DAO
 * getters share one double-checked locking pattern over volatile fields, locking on this instance,
 * so every caller receives the same DAO object.
 */
package com.tapadoo.mydublinbus.lib.api.room;

import android.arch.persistence.db.SupportSQLiteDatabase;
import android.arch.persistence.db.SupportSQLiteOpenHelper;
import android.arch.persistence.room.DatabaseConfiguration;
import android.arch.persistence.room.InvalidationTracker;
import android.arch.persistence.room.RoomOpenHelper;
import android.arch.persistence.room.util.TableInfo;

import com.tapadoo.mydublinbus.lib.api.room.dao.BusStopDao;
import com.tapadoo.mydublinbus.lib.api.room.dao.BusStopDao_Impl;
import com.tapadoo.mydublinbus.lib.api.room.dao.BusTimeDao;
import com.tapadoo.mydublinbus.lib.api.room.dao.BusTimeDao_Impl;
import com.tapadoo.mydublinbus.lib.api.room.dao.MyStopDao;
import com.tapadoo.mydublinbus.lib.api.room.dao.MyStopDao_Impl;

import java.util.HashMap;
import java.util.HashSet;

/**
 * Room database over three tables, bus_stops, bus_times and my_stops. Each DAO is built lazily, at most
 * once, and then shared.
 */
public class MyDublinBusDatabase_Impl extends MyDublinBusDatabase {
    /**
     * Volatile so that a DAO assigned inside the synchronized block in getBusStopDao is seen fully
     * built by threads that read it on the unlocked fast path.
     */
    private volatile BusStopDao _busStopDao;

    /**
     * Volatile for the same reason as _busStopDao, read without a lock in getBusTimeDao.
     */
    private volatile BusTimeDao _busTimeDao;

    /**
     * Volatile for the same reason as _busStopDao, read without a lock in getMyStopDao.
     */
    private volatile MyStopDao _myStopDao;

    /**
     * Room calls this to obtain the helper. The 6 given to the delegate is the schema version,
     * which RoomOpenHelper uses to choose between creating the tables, upgrading and then running
     * validateMigration, or just opening the file.
     */
    @Override
    protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
        // The hash passed at the end of this call and the one written into room_master_table below
        // must stay identical. Any schema change means updating both, the CREATE statements and
        // the column checks in validateMigration.
        final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(6) {
            // Creates the tables and records the schema identity hash.
            @Override
            public void createAllTables(SupportSQLiteDatabase _db) {
                // Only fullNameLocalized and userDisplayName may hold NULL, and they are exactly
                // the columns marked false in validateMigration. isMine holds the 1 or 0 that the
                // BusStop insertion adapter binds for a boolean.
                _db.execSQL("CREATE TABLE IF NOT EXISTS `bus_stops` (`longitude` TEXT NOT NULL, `latitude` TEXT NOT NULL, `lastUpdated` TEXT NOT NULL, `stopId` TEXT NOT NULL, `displayStopId` TEXT NOT NULL, `shortName` TEXT NOT NULL, `shortNameLocalized` TEXT NOT NULL, `fullName` TEXT NOT NULL, `fullNameLocalized` TEXT, `userDisplayName` TEXT, `isMine` INTEGER NOT NULL, PRIMARY KEY(`stopId`))");
                // bus_times is keyed on id and stopId together, so many rows can share one stopId.
                _db.execSQL("CREATE TABLE IF NOT EXISTS `bus_times` (`sortOrder` INTEGER NOT NULL, `id` TEXT NOT NULL, `stopId` TEXT NOT NULL, `name` TEXT NOT NULL, `destination` TEXT NOT NULL, `dueTime` TEXT NOT NULL, PRIMARY KEY(`id`, `stopId`))");
                // my_stops keeps one row per stopId, and displayOrder is the column
                // MyStopDao.getAllStops sorts on.
                _db.execSQL("CREATE TABLE IF NOT EXISTS `my_stops` (`stopId` TEXT NOT NULL, `displayName` TEXT NOT NULL, `filters` TEXT NOT NULL, `displayOrder` INTEGER NOT NULL, PRIMARY KEY(`stopId`))");
                // RoomOpenHelper reads identity_hash back from this table on open and compares it
                // with the hash passed to its constructor.
                _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                // INSERT OR REPLACE on the fixed id 42 keeps the master table at a single row even
                // if this statement runs over an existing table.
                _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"d23a7efb8d00b052cdf2dadf84baa842\")");
            }

            // Drops all tables.
            @Override
            public void dropAllTables(SupportSQLiteDatabase _db) {
                // The order of the drops does not matter, because no foreign keys link the tables,
                // as the empty foreign key sets in validateMigration show.
                _db.execSQL("DROP TABLE IF EXISTS `bus_stops`");
                _db.execSQL("DROP TABLE IF EXISTS `bus_times`");
                _db.execSQL("DROP TABLE IF EXISTS `my_stops`");
            }

            // Notifies the registered callbacks.
            @Override
            protected void onCreate(SupportSQLiteDatabase _db) {
                // The null check covers a database with no callback list. Otherwise every
                // registered callback gets onCreate in list order.
                if (MyDublinBusDatabase_Impl.this.mCallbacks != null) {
                    for (int _i = 0, _size = MyDublinBusDatabase_Impl.this.mCallbacks.size(); _i < _size; _i++) {
                        MyDublinBusDatabase_Impl.this.mCallbacks.get(_i).onCreate(_db);
                    }
                }
            }

            // Keeps the opened database, starts invalidation tracking and notifies the callbacks.
            @Override
            public void onOpen(SupportSQLiteDatabase _db) {
                // mDatabase is set before internalInitInvalidationTracker and any callback run, so
                // both already see it set.
                MyDublinBusDatabase_Impl.this.mDatabase = _db;
                MyDublinBusDatabase_Impl.this.internalInitInvalidationTracker(_db);
                if (MyDublinBusDatabase_Impl.this.mCallbacks != null) {
                    for (int _i = 0, _size = MyDublinBusDatabase_Impl.this.mCallbacks.size(); _i < _size; _i++) {
                        MyDublinBusDatabase_Impl.this.mCallbacks.get(_i).onOpen(_db);
                    }
                }
            }

            // Checks that the tables on disk match the expected schema.
            @Override
            protected void validateMigration(SupportSQLiteDatabase _db) {
                // Each column is given as name, SQL type, not-null flag and primary key position,
                // where 0 means the column is not in the key. In bus_stops only stopId has
                // position 1.
                final HashMap<String, TableInfo.Column> _columnsBusStop = new HashMap<String, TableInfo.Column>(11);
                _columnsBusStop.put("longitude", new TableInfo.Column("longitude", "TEXT", true, 0));
                _columnsBusStop.put("latitude", new TableInfo.Column("latitude", "TEXT", true, 0));
                _columnsBusStop.put("lastUpdated", new TableInfo.Column("lastUpdated", "TEXT", true, 0));
                _columnsBusStop.put("stopId", new TableInfo.Column("stopId", "TEXT", true, 1));
                _columnsBusStop.put("displayStopId", new TableInfo.Column("displayStopId", "TEXT", true, 0));
                _columnsBusStop.put("shortName", new TableInfo.Column("shortName", "TEXT", true, 0));
                _columnsBusStop.put("shortNameLocalized", new TableInfo.Column("shortNameLocalized", "TEXT", true, 0));
                _columnsBusStop.put("fullName", new TableInfo.Column("fullName", "TEXT", true, 0));
                _columnsBusStop.put("fullNameLocalized", new TableInfo.Column("fullNameLocalized", "TEXT", false, 0));
                _columnsBusStop.put("userDisplayName", new TableInfo.Column("userDisplayName", "TEXT", false, 0));
                _columnsBusStop.put("isMine", new TableInfo.Column("isMine", "INTEGER", true, 0));
                final HashSet<TableInfo.ForeignKey> _foreignKeysBusStop = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesBusStop = new HashSet<TableInfo.Index>(0);
                final TableInfo _infoBusStop = new TableInfo("bus_stops", _columnsBusStop, _foreignKeysBusStop, _indicesBusStop);
                // TableInfo.read takes the table's actual layout from the file, and equals
                // compares it with the expected one. A missing column, a changed type or
                // nullability, or a different key position all cause a mismatch.
                final TableInfo _existingBusStop = TableInfo.read(_db, "bus_stops");
                // A mismatch throws here rather than letting the DAOs run their SQL against a
                // table whose layout they were not written for.
                if (! _infoBusStop.equals(_existingBusStop)) {
                    throw new IllegalStateException("Migration didn't properly handle BusStop(com.tapadoo.mydublinbus.lib.api.room.dao.BusStop).\n"
                            + " Expected:\n" + _infoBusStop + "\n"
                            + " Found:\n" + _existingBusStop);
                }
                final HashMap<String, TableInfo.Column> _columnsBusTime = new HashMap<String, TableInfo.Column>(6);
                _columnsBusTime.put("sortOrder", new TableInfo.Column("sortOrder", "INTEGER", true, 0));
                // id has key position 1 and stopId position 2, matching PRIMARY KEY(`id`,
                // `stopId`). Swapping either the positions here or the columns in the CREATE
                // statement breaks the equals check.
                _columnsBusTime.put("id", new TableInfo.Column("id", "TEXT", true, 1));
                _columnsBusTime.put("stopId", new TableInfo.Column("stopId", "TEXT", true, 2));
                _columnsBusTime.put("name", new TableInfo.Column("name", "TEXT", true, 0));
                _columnsBusTime.put("destination", new TableInfo.Column("destination", "TEXT", true, 0));
                _columnsBusTime.put("dueTime", new TableInfo.Column("dueTime", "TEXT", true, 0));
                final HashSet<TableInfo.ForeignKey> _foreignKeysBusTime = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesBusTime = new HashSet<TableInfo.Index>(0);
                final TableInfo _infoBusTime = new TableInfo("bus_times", _columnsBusTime, _foreignKeysBusTime, _indicesBusTime);
                final TableInfo _existingBusTime = TableInfo.read(_db, "bus_times");
                if (! _infoBusTime.equals(_existingBusTime)) {
                    throw new IllegalStateException("Migration didn't properly handle BusTime(com.tapadoo.mydublinbus.lib.api.room.dao.BusTime).\n"
                            + " Expected:\n" + _infoBusTime + "\n"
                            + " Found:\n" + _existingBusTime);
                }
                final HashMap<String, TableInfo.Column> _columnsMyStop = new HashMap<String, TableInfo.Column>(4);
                // stopId alone forms the key of my_stops, so positions 1 here and 0 on the other
                // three columns must agree with PRIMARY KEY(`stopId`).
                _columnsMyStop.put("stopId", new TableInfo.Column("stopId", "TEXT", true, 1));
                _columnsMyStop.put("displayName", new TableInfo.Column("displayName", "TEXT", true, 0));
                _columnsMyStop.put("filters", new TableInfo.Column("filters", "TEXT", true, 0));
                _columnsMyStop.put("displayOrder", new TableInfo.Column("displayOrder", "INTEGER", true, 0));
                final HashSet<TableInfo.ForeignKey> _foreignKeysMyStop = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesMyStop = new HashSet<TableInfo.Index>(0);
                final TableInfo _infoMyStop = new TableInfo("my_stops", _columnsMyStop, _foreignKeysMyStop, _indicesMyStop);
                final TableInfo _existingMyStop = TableInfo.read(_db, "my_stops");
                if (! _infoMyStop.equals(_existingMyStop)) {
                    throw new IllegalStateException("Migration didn't properly handle MyStop(com.tapadoo.mydublinbus.lib.api.room.dao.MyStop).\n"
                            + " Expected:\n" + _infoMyStop + "\n"
                            + " Found:\n" + _existingMyStop);
                }
            }
        }, "d23a7efb8d00b052cdf2dadf84baa842");
        // The context and file name come from configuration, and the callback built above is
        // attached, so whatever helper the factory returns runs the create, open and validation
        // steps through it.
        final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
                .name(configuration.name).callback(_openCallback).build();
        final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
        return _helper;
    }

    @Override
    public void clearAllTables() {
        // assertNotMainThread throws when this is called on the main thread, unless the database
        // builder allowed main-thread queries.
        super.assertNotMainThread();
        // The writable database is opened first, and super.beginTransaction then opens the
        // transaction on that same helper.
        final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
        try {
            super.beginTransaction();
            // The three DELETEs share one transaction. If any of them throws, endTransaction runs
            // without setTransactionSuccessful and all three are rolled back, so the tables are
            // never left partly cleared.
            _db.execSQL("DELETE FROM `bus_stops`");
            _db.execSQL("DELETE FROM `bus_times`");
            _db.execSQL("DELETE FROM `my_stops`");
            super.setTransactionSuccessful();
        } finally {
            super.endTransaction();
        }
    }

    @Override
    protected InvalidationTracker createInvalidationTracker() {
        // These names must match the CREATE statements, because observers can be told about
        // changes only in tables listed here.
        return new InvalidationTracker(this, "bus_stops","bus_times","my_stops");
    }

    @Override
    public BusStopDao getBusStopDao() {
        // Fast path with no lock once the DAO exists.
        if (_busStopDao != null) {
            return _busStopDao;
        } else {
            synchronized(this) {
                // Checked again under the lock because another thread may have built the DAO
                // between the first check and the synchronized block. Without this check, two
                // instances could be created.
                if(_busStopDao == null) {
                    _busStopDao = new BusStopDao_Impl(this);
                }
                return _busStopDao;
            }
        }
    }

    @Override
    public BusTimeDao getBusTimeDao() {
        // Same double-checked scheme as getBusStopDao, with its own volatile field.
        if (_busTimeDao != null) {
            return _busTimeDao;
        } else {
            synchronized(this) {
                if(_busTimeDao == null) {
                    _busTimeDao = new BusTimeDao_Impl(this);
                }
                return _busTimeDao;
            }
        }
    }

    @Override
    public MyStopDao getMyStopDao() {
        // Same double-checked scheme as getBusStopDao, with its own volatile field.
        if (_myStopDao != null) {
            return _myStopDao;
        } else {
            synchronized(this) {
                if(_myStopDao == null) {
                    _myStopDao = new MyStopDao_Impl(this);
                }
                return _myStopDao;
            }
        }
    }
}
