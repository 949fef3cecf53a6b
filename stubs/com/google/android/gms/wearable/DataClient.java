// Stand-in for play-services-wearable's DataClient: keeps the items put under their path in memory.
package com.google.android.gms.wearable;

import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class DataClient {

    /**
     * Keyed by path alone, so the uri's node host is ignored, and nothing syncs as it does in the
     * real client.
     */
    private final Map<String, DataItem> items = new ConcurrentHashMap<>();

    DataClient() {
    }

    public Task<DataItem> putDataItem(PutDataRequest request) {
        DataItem item = new DataItem(request.getUri(), request.getDataMap());
        items.put(request.getUri().getPath(), item);
        return Tasks.forResult(item);
    }

    public Task<Integer> deleteDataItems(Uri uri) {
        return Tasks.forResult(items.remove(uri.getPath()) == null ? 0 : 1);
    }

    /** The item stored under the uri's path, or null. */
    public Task<DataItem> getDataItem(Uri uri) {
        return Tasks.forResult(items.get(uri.getPath()));
    }
}
