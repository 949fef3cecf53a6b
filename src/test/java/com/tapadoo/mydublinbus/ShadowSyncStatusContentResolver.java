/*
 * Replaces three static ContentResolver sync-status calls so tests can drive sync observers by
 * hand. Listeners go into a shared list, and removal takes them out by the handle returned. Every
 * account and authority reports no pending sync.
 */
package com.tapadoo.mydublinbus;

import android.accounts.Account;
import android.content.ContentResolver;
import android.content.SyncStatusObserver;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContentResolver;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Robolectric has no content service for sync status: this keeps the listeners, so a test can report a change, and no sync is pending. */
@Implements(ContentResolver.class)
public class ShadowSyncStatusContentResolver extends ShadowContentResolver {

    /**
     * Shared by all tests in the JVM; TestSupport.reset clears it after each one.
     */
    public static final List<SyncStatusObserver> observers = new CopyOnWriteArrayList<>();

    @Implementation
    protected static Object addStatusChangeListener(int mask, SyncStatusObserver callback) {
        observers.add(callback);
        // The callback itself is the handle, so passing it to removeStatusChangeListener removes
        // exactly that listener.
        return callback;
    }

    @Implementation
    protected static void removeStatusChangeListener(Object handle) {
        observers.remove(handle);
    }

    @Implementation
    protected static boolean isSyncPending(Account account, String authority) {
        return false;
    }
}
