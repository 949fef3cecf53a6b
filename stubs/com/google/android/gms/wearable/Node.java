// Stand-in for play-services-wearable's Node: a paired device (none here).
package com.google.android.gms.wearable;

public interface Node {
}
