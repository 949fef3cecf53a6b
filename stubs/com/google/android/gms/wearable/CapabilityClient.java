// Stand-in for play-services-wearable's CapabilityClient: keeps its listeners; no watch is paired, so it reports
// no nodes.
package com.google.android.gms.wearable;

import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

public class CapabilityClient {

    public interface OnCapabilityChangedListener {
        void onCapabilityChanged(CapabilityInfo info);
    }

    private final Set<OnCapabilityChangedListener> listeners = new CopyOnWriteArraySet<>();

    CapabilityClient() {
    }

    /**
     * Unlike the real client, uri and filterType are ignored and kept listeners are never called.
     */
    public Task<Void> addListener(OnCapabilityChangedListener listener, Uri uri, int filterType) {
        listeners.add(listener);
        return Tasks.forResult(null);
    }

    public Task<Boolean> removeListener(OnCapabilityChangedListener listener) {
        return Tasks.forResult(listeners.remove(listener));
    }
}
