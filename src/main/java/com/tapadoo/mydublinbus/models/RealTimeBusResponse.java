/*
 * Adds to the common reply status the list of live arrival results for one stop.
 */
package com.tapadoo.mydublinbus.models;

import com.tapadoo.mydublinbus.lib.api.model.RealTimeBusResult;

import java.util.ArrayList;
import java.util.List;

/**
 * API reply with a stop's live arrivals; an absent results key leaves an empty list, not null.
 */
public class RealTimeBusResponse extends ApiResult {
    private List<RealTimeBusResult> results = new ArrayList<>();

    public List<RealTimeBusResult> getResults() {
        return results;
    }
}
