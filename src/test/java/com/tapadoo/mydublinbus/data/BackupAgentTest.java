/*
 * Drives MDBBackupAgent directly with Robolectric's backup shadows. onBackup writes the screens
 * table as one MDBSCREENBYTEDATA entity, and onRestore reads a Java-serialized stream back into
 * the Screens provider. A state file carries the table's checksum between calls, so unchanged data
 * is not written again. backup() and restore() wrap the agent calls, and newFile() makes empty
 * state files. screens() and wearFilters() read the results back from the provider and from the
 * wearable data layer, and each test starts after the two seeded screens exist.
 */
package com.tapadoo.mydublinbus.data;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.backup.BackupDataOutput;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import com.google.android.gms.wearable.DataItem;
import com.google.android.gms.wearable.Wearable;
import com.tapadoo.mydublinbus.TestSupport;
import com.tapadoo.mydublinbus.data.MyDublinBusContract.Screens;
import com.tapadoo.mydublinbus.models.ScreenInformation;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.BackupDataEntity;
import org.robolectric.shadows.BackupDataInputBuilder;
import org.robolectric.shadows.BackupDataOutputFactory;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BackupAgentTest extends TestSupport {

    private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
    /**
     * setupBackupAgent builds the agent on the test application, so it reaches the same content
     * provider as resolver.
     */
    private final MDBBackupAgent agent = Robolectric.setupBackupAgent(MDBBackupAgent.class);

    /** The app seeds screens 614 (Morning) and 1934 (Evening) on a background thread. */
    @Before
    public void seeded() {
        waitForDemoScreens();
    }

    @Test
    public void backsUpTheScreensAndRestoresThem() throws IOException {
        ContentValues airport = new ContentValues();
        airport.put("stopId", 4725);
        airport.put("screenName", "Airport");
        airport.put("filters", "16,41");
        resolver.insert(Screens.contentUri, airport);
        // A fresh, empty old-state file holds no checksum, so the agent has to write the table.
        List<BackupDataEntity> written = backup(newFile(), newFile());
        assertEquals(1, written.size());
        assertEquals("MDBSCREENBYTEDATA", written.get(0).key());

        // The table is emptied first, so the rows checked below can only come from the restored
        // data.
        resolver.delete(Screens.contentUri, null, null);
        File restoredState = newFile();
        restore(written.get(0).data(), restoredState);
        // Each restored screen keeps the order it was backed up with, 1 to 3, and the Airport
        // filters string comes back intact.
        assertEquals("614:Morning:1:,1934:Evening:2:,4725:Airport:3:16,41", screens());
        // The restore also pushes each screen to the wearable data layer, which is polled until
        // the filters appear.
        TestSupport.waitUntil(() -> "16,41".equals(wearFilters(4725)));
        // the restore records the table's checksum: the next backup has nothing to write
        assertEquals(0, backup(restoredState, newFile()).size());
    }

    @Test
    public void backsUpOnlyWhenTheScreensChanged() throws IOException {
        File state = newFile();
        assertEquals(1, backup(newFile(), state).size());
        // With the state written by the previous backup passed as the old state, nothing has
        // changed and no entity is written.
        assertEquals(0, backup(state, newFile()).size());

        ContentValues rename = new ContentValues();
        rename.put("screenName", "Work");
        resolver.update(Screens.contentUri, rename, "stopId = 614", null);
        // The third call reuses the same old state, so the rename alone is what makes the checksum
        // differ.
        assertEquals(1, backup(state, newFile()).size());
    }

    @Test
    public void restoresOnlyScreensUpToAnUnexpectedClass() throws IOException {
        resolver.delete(Screens.contentUri, null, null);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            // The stream starts with an int, followed by the objects the agent reads in turn.
            out.writeInt(5);
            out.writeObject(new ScreenInformation(1, 4725, "Airport", "", 1));
            // A String array deserializes but is not a ScreenInformation, so it is passed over
            // without ending the restore, and Church after it is still restored.
            out.writeObject(new String[]{"restorable, not a screen"});
            out.writeObject(new ScreenInformation(2, 2007, "Church", "46A", 2));
            // File is a class the restore refuses, so reading stops here and the third screen
            // never reaches the table.
            out.writeObject(new File("not restorable"));
            out.writeObject(new ScreenInformation(3, 615, "Never read", "", 3));
        }
        restore(bytes.toByteArray(), newFile());
        assertEquals("4725:Airport:1:,2007:Church:2:46A", screens());
    }

    private List<BackupDataEntity> backup(File oldState, File newState) throws IOException {
        BackupDataOutput data = BackupDataOutputFactory.newInstance();
        agent.onBackup(open(oldState), data, open(newState));
        return shadowOf(data).getEntities();
    }

    private void restore(byte[] screens, File state) throws IOException {
        // One entity under the agent's key, restored with app version 1; the state file receives
        // the checksum afterwards.
        agent.onRestore(BackupDataInputBuilder.newBuilder().addEntity(BackupDataEntity.create("MDBSCREENBYTEDATA", screens)).build(), 1, open(state));
    }

    /** Left open: closing a descriptor needs java.io opened to Robolectric, which this JVM does not do. */
    private static ParcelFileDescriptor open(File file) throws IOException {
        return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_WRITE);
    }

    private static File newFile() throws IOException {
        return File.createTempFile("state", null);
    }

    /** The filters the data layer holds for a stop, or null. */
    private static String wearFilters(int stopId) {
        DataItem item = Wearable.getDataClient(RuntimeEnvironment.getApplication()).getDataItem(Uri.parse("wear:/my_stop/" + stopId + "/")).getResult();
        // The data item's map nests the stop under my_stop; an absent item gives null, so a
        // caller's wait keeps polling.
        return item == null ? null : item.getDataMap().getDataMap("my_stop").getString("filters");
    }

    /** Screens as "stopId:name:order:filters", by order. */
    private String screens() {
        StringBuilder out = new StringBuilder();
        try (Cursor c = resolver.query(Screens.contentUri, null, null, null, "screenOrder")) {
            while (c.moveToNext()) {
                out.append(out.length() > 0 ? "," : "").append(c.getInt(c.getColumnIndex("stopId"))).append(':').append(c.getString(c.getColumnIndex("screenName")))
                        .append(':').append(c.getInt(c.getColumnIndex("screenOrder"))).append(':').append(c.getString(c.getColumnIndex("filters")));
            }
        }
        return out.toString();
    }
}
