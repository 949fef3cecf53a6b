/*
 * Records the package name of every static BackupManager.dataChanged call while this shadow is
 * active, in a list tests read and TestSupport.reset clears.
 */
package com.tapadoo.mydublinbus;

import android.app.backup.BackupManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBackupManager;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** ShadowBackupManager does not shadow the static BackupManager.dataChanged(String): this records those calls. */
@Implements(BackupManager.class)
public class ShadowBackupRequests extends ShadowBackupManager {

    /**
     * A copy-on-write list lets background threads add entries while the test thread reads.
     */
    public static final List<String> changed = new CopyOnWriteArrayList<>();

    @Implementation
    protected static void dataChanged(String packageName) {
        changed.add(packageName);
    }
}
