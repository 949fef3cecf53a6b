// Stand-in for play-services-wearable's Wearable (not served by the registry): the watch is a device, so the
// clients here keep the data layer in memory.
package com.google.android.gms.wearable;

import android.content.Context;

public class Wearable {

    private static final DataClient dataClient = new DataClient();
    private static final CapabilityClient capabilityClient = new CapabilityClient();

    /**
     * Context is ignored; one in-memory client serves all and reaches no node.
     */
    public static DataClient getDataClient(Context context) {
        return dataClient;
    }

    public static CapabilityClient getCapabilityClient(Context context) {
        return capabilityClient;
    }
}
