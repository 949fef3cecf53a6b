// Stand-in for play-services-wearable's DataItem: a path and the DataMap put under it.
package com.google.android.gms.wearable;

import android.net.Uri;

public class DataItem {

    private final Uri uri;
    private final DataMap dataMap;

    DataItem(Uri uri, DataMap dataMap) {
        this.uri = uri;
        this.dataMap = dataMap;
    }

    public Uri getUri() {
        return uri;
    }

    /**
     * The real DataItem has no such getter; DataMapItem.fromDataItem gives the map.
     */
    public DataMap getDataMap() {
        return dataMap;
    }
}
