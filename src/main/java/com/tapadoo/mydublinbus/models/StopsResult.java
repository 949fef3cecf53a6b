/*
 * API result wrapper holding a list of stops that starts empty rather than null.
 */
package com.tapadoo.mydublinbus.models;

import java.util.ArrayList;
import java.util.List;

public class StopsResult extends ApiResult {
    private List<Stop> results = new ArrayList<>();

    public List<Stop> getResults() {
        return results;
    }
}
