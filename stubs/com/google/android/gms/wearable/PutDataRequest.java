// Stand-in for play-services-wearable's PutDataRequest: what DataClient.putDataItem stores.
package com.google.android.gms.wearable;

import android.net.Uri;

public class PutDataRequest {

    private final Uri uri;
    private final DataMap dataMap;
    private final boolean urgent;

    PutDataRequest(Uri uri, DataMap dataMap, boolean urgent) {
        this.uri = uri;
        this.dataMap = dataMap;
        this.urgent = urgent;
    }

    public Uri getUri() {
        return uri;
    }

    /**
     * The library's class exposes getData bytes, not a DataMap.
     */
    DataMap getDataMap() {
        return dataMap;
    }

    public boolean isUrgent() {
        return urgent;
    }
}
