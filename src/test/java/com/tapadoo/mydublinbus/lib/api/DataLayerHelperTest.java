/*
 * Puts a MyStop on the wearable data layer through DataLayerHelper and reads the nested my_stop
 * map back from its item. It then deletes the stop and waits until the item is gone.
 */
package com.tapadoo.mydublinbus.lib.api;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.net.Uri;

import com.google.android.gms.wearable.DataClient;
import com.google.android.gms.wearable.DataItem;
import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.Wearable;
import com.tapadoo.mydublinbus.TestSupport;
import com.tapadoo.mydublinbus.lib.api.room.dao.MyStop;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DataLayerHelperTest extends TestSupport {

    @Test
    public void putsAndDeletesAStopOnTheWatch() {
        Context context = RuntimeEnvironment.getApplication();
        DataClient watch = Wearable.getDataClient(context);
        Uri uri = Uri.parse("wear:/my_stop/4725/");

        DataLayerHelper.putMyBusStop(context, new MyStop("4725", "Airport", "16,41", 3));
        // The put completes in the background, so the item is polled until it appears.
        TestSupport.waitUntil(() -> watch.getDataItem(uri).getResult() != null);
        DataMap stop = watch.getDataItem(uri).getResult().getDataMap().getDataMap("my_stop");
        // displayOrder is read back as a long, and the other fields as strings.
        assertEquals("4725 Airport 16,41 3", stop.getString("stopId") + " " + stop.getString("displayName") + " "
                + stop.getString("filters") + " " + stop.getLong("displayOrder"));

        DataLayerHelper.deleteMyStop(context, "4725");
        // Deletion is not immediate either; the test ends once the item reads back as null.
        TestSupport.waitUntil(() -> watch.getDataItem(uri).getResult() == null);
    }
}
