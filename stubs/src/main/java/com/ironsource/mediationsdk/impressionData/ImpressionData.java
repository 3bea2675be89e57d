// Stand-in for ironSource's ImpressionData: the fields of one paid impression.
package com.ironsource.mediationsdk.impressionData;

import org.json.JSONObject;

public class ImpressionData {
    private final JSONObject allData;

    public ImpressionData(JSONObject allData) {
        this.allData = allData;
    }

    public JSONObject getAllData() {
        return allData;
    }

    public Double getRevenue() {
        return allData.optDouble("revenue", 0);
    }
}
