/*
 * Drives the rename dialog of ManageStopsActivity and checks where a new screen name lands: the
 * Screens table, the Wear data item for stop 614, the action-mode title and the backup-change
 * list. start() opens the activity on the two seeded screens and clears
 * ShadowBackupRequests.changed, which every test reads afterwards. rename() types a name and
 * confirms it while holding the content provider's monitor, so the dialog closes and its fragment
 * detaches before the background save can finish. The tests then wait for the save's visible
 * effects.
 */
package com.tapadoo.mydublinbus.ui.fragment;

import com.tapadoo.mydublinbus.ShadowBackupRequests;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Looper;
import android.support.v7.widget.ActionBarContextView;
import android.widget.EditText;
import android.widget.ListView;

import com.google.android.gms.wearable.DataItem;
import com.google.android.gms.wearable.Wearable;
import com.tapadoo.mydublinbus.BusApplication;
import com.tapadoo.mydublinbus.R;
import com.tapadoo.mydublinbus.TestSupport;
import com.tapadoo.mydublinbus.data.MyDublinBusContract;
import com.tapadoo.mydublinbus.ui.activity.ManageStopsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.lang.management.ManagementFactory;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h1280dp")
public class RenameScreenDialogFragmentTest extends TestSupport {

    /**
     * Both fields come from the shared test application; resolver is used for direct queries and
     * deletes that bypass the UI.
     */
    private final BusApplication app = (BusApplication) RuntimeEnvironment.getApplication();
    private final ContentResolver resolver = app.getContentResolver();
    private ManageStopsActivity activity;
    private ListView list;

    @Test
    public void renameFromActionModeSavesNameEverywhereAndTellsTheHost() throws InterruptedException {
        start();
        // A long click on the first row starts the contextual action mode. Idling the main looper
        // lets its menu, with miRename, be inflated before the click.
        list.getChildAt(0).performLongClick();
        shadowOf(Looper.getMainLooper()).idle();
        activity.findViewById(R.id.miRename).performClick();

        // The spaces are given on purpose: every check below expects "Home", so the name must be
        // trimmed before it is stored, sent to the watch and shown.
        RenameScreenDialogFragment dialog = rename("  Home ");
        ActionBarContextView actionMode = activity.findViewById(android.support.v7.appcompat.R.id.action_context_bar);
        // Each of the four conditions is reached at a different point after the save, so they are
        // polled together rather than in any fixed order.
        TestSupport.waitUntil(() -> "Home".equals(name()) && "Home".equals(wearName()) && !dialog.isAdded()
                && "Home".equals(String.valueOf(actionMode.getTitle())));
        // A one-element list requires exactly one backup-change request, naming the app package,
        // for one rename.
        assertEquals(List.of("com.tapadoo.mydublinbus"), ShadowBackupRequests.changed);
    }

    @Test
    public void renameOfAScreenThatIsGoneShowsAnError() throws InterruptedException {
        start();
        // A plain item click on the first row also opens the rename dialog, which rename() then
        // finds by its RENAMEFRAG tag.
        list.performItemClick(list.getChildAt(0), 0, list.getItemIdAtPosition(0));
        Uri screen = ContentUris.withAppendedId(MyDublinBusContract.Screens.contentUri, list.getItemIdAtPosition(0));
        // The screen row is deleted first, so the update has no row to change and the failure must
        // surface as a toast.
        resolver.delete(screen, null, null);

        rename("Home");
        TestSupport.waitUntil(() -> "Error updating name".equals(ShadowToast.getTextOfLatestToast()));
        // A failed update must not request a backup.
        assertEquals(List.of(), ShadowBackupRequests.changed);
    }

    @Test
    public void renameIsSavedWhenTheDialogIsGoneBeforeTheSaveStarts() {
        start();
        list.performItemClick(list.getChildAt(0), 0, list.getItemIdAtPosition(0));
        // This task blocks AsyncTask's serial executor until the latch opens, so anything queued
        // there after it cannot run while the dialog is confirmed and dismissed.
        CountDownLatch earlierTask = new CountDownLatch(1);
        AsyncTask.SERIAL_EXECUTOR.execute(() -> {
            try {
                earlierTask.await();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        });
        TestSupport.waitUntil(() -> activity.getSupportFragmentManager().findFragmentByTag("RENAMEFRAG") != null);
        RenameScreenDialogFragment fragment =
                (RenameScreenDialogFragment) activity.getSupportFragmentManager().findFragmentByTag("RENAMEFRAG");
        AlertDialog dialog = (AlertDialog) fragment.getDialog();
        ((EditText) dialog.findViewById(R.id.etName)).setText("Home");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling runs the dismissal and the fragment removal while the save is still queued behind
        // earlierTask.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(fragment.isAdded());

        // Releasing the latch lets the queued save run for a fragment that is no longer added; it
        // must still store the name and show no toast.
        earlierTask.countDown();
        TestSupport.waitForBackgroundWork();
        assertEquals("Home", name());
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    private void start() {
        waitForDemoScreens();
        ShadowBackupRequests.changed.clear();
        activity = Robolectric.buildActivity(ManageStopsActivity.class).setup().get();
        list = activity.findViewById(R.id.lvMyStops);
        TestSupport.waitUntil(() -> list.getChildCount() == 2);
    }

    /** Clicks rename; as on a device, the dialog is gone and its fragment detached before the background save answers. */
    private RenameScreenDialogFragment rename(String newName) throws InterruptedException {
        TestSupport.waitUntil(() -> activity.getSupportFragmentManager().findFragmentByTag("RENAMEFRAG") != null);
        RenameScreenDialogFragment fragment =
                (RenameScreenDialogFragment) activity.getSupportFragmentManager().findFragmentByTag("RENAMEFRAG");
        AlertDialog dialog = (AlertDialog) fragment.getDialog();
        ((EditText) dialog.findViewById(R.id.etName)).setText(newName);
        // The local provider object is the monitor its synchronized methods lock, so holding it
        // here makes the save thread block at its first provider call.
        ContentProvider provider = resolver.acquireContentProviderClient(MyDublinBusContract.AUTHORITY).getLocalContentProvider();
        synchronized (provider) { // the provider's methods are synchronized: the save waits here
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            // Only one main-looper task runs per step, so nothing beyond the click handling and
            // the dismissal is processed before the save reaches the provider.
            while (dialog.isShowing()) {
                shadowOf(Looper.getMainLooper()).runOneTask(); // the click, then the dismissal
            }
            // The save must already be blocked inside the provider before the idle removes the
            // fragment, so it finishes only after detachment, once this block releases the
            // monitor.
            waitForSaveAtProvider();
            shadowOf(Looper.getMainLooper()).idle(); // the fragment is removed
        }
        return fragment;
    }

    /** Waits, without running the main looper, until the save (past its host check) waits for the provider this thread holds. */
    private static void waitForSaveAtProvider() throws InterruptedException {
        long end = System.currentTimeMillis() + 30000;
        // A thread waiting for a monitor reports that monitor's owner as its lock owner. Matching
        // frames by class-name prefix also covers RenameScreenDialogFragment's nested and
        // anonymous classes. Polls every 10 ms and fails after 30 seconds.
        while (Arrays.stream(ManagementFactory.getThreadMXBean().dumpAllThreads(false, false)).noneMatch(thread ->
                thread.getLockOwnerId() == Thread.currentThread().getId() && Arrays.stream(thread.getStackTrace())
                        .anyMatch(frame -> frame.getClassName().startsWith(RenameScreenDialogFragment.class.getName())))) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            Thread.sleep(10);
        }
    }

    private String name() {
        // Returns null when no screen row has stop 614; try-with-resources closes the cursor.
        try (Cursor c = resolver.query(MyDublinBusContract.Screens.contentUri, null, "stopId = 614", null, null)) {
            return c.moveToFirst() ? c.getString(c.getColumnIndex("screenName")) : null;
        }
    }

    private String wearName() {
        // The item lives at wear:/my_stop/614/; the result is null when no item exists there,
        // otherwise the displayName inside its nested my_stop map.
        Uri uri = new Uri.Builder().scheme("wear").path("/my_stop/614/").build();
        DataItem item = Wearable.getDataClient(app).getDataItem(uri).getResult();
        return item == null ? null : item.getDataMap().getDataMap("my_stop").getString("displayName");
    }
}
