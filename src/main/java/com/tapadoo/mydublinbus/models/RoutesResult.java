/*
 * API result wrapper whose route list starts empty rather than null, so callers can iterate it
 * directly.
 */
package com.tapadoo.mydublinbus.models;

import java.util.ArrayList;
import java.util.List;

public class RoutesResult extends ApiResult {
    private List<Route> results = new ArrayList<>();

    public List<Route> getResults() {
        return results;
    }
}
