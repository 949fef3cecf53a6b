// Stand-in for play-services-wearable's PutDataMapRequest: a DataMap to put under a "wear:" path.
package com.google.android.gms.wearable;

import android.net.Uri;

public class PutDataMapRequest {

    private final Uri uri;
    private final DataMap dataMap = new DataMap();
    private boolean urgent;

    private PutDataMapRequest(String path) {
        uri = new Uri.Builder().scheme("wear").path(path).build();
    }

    public static PutDataMapRequest create(String path) {
        return new PutDataMapRequest(path);
    }

    public DataMap getDataMap() {
        return dataMap;
    }

    public Uri getUri() {
        return uri;
    }

    public PutDataMapRequest setUrgent() {
        urgent = true;
        return this;
    }

    /**
     * Shares this DataMap, so later puts change the request; the real one serializes a snapshot.
     */
    public PutDataRequest asPutDataRequest() {
        return new PutDataRequest(uri, dataMap, urgent);
    }
}
