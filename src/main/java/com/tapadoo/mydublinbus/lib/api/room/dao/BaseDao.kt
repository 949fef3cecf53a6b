/*
 * Gives every DAO single and bulk inserts that delete and rewrite any row whose primary key
 * already exists.
 */
package com.tapadoo.mydublinbus.lib.api.room.dao

import android.arch.persistence.room.Insert
import android.arch.persistence.room.OnConflictStrategy
import java.util.ArrayList

interface BaseDao<T> {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertAll(items: ArrayList<T>)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(item: T)
}
