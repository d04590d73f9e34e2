/*
 * The serializable body of one upload: the sender's fields and a list of EventBatches. toJson
 * writes apiKey, appId, platform, sdkVersion and then the batches array, each batch through its
 * own toJson.
 */
package com.quaderia.sdk.internal.analytics.upload;

import com.quaderia.sdk.internal.analytics.events.EventBatch;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * The body of one upload to the package endpoint: who sends it and the session batches.
 */
public final class UploadPayload implements Serializable {

    public String apiKey;
    public String appId;
    public String platform;
    public String sdkVersion;
    public List batches;

    public JSONObject toJson() {
        JSONArray batchArray = new JSONArray();
        // A raw List: each element is cast to EventBatch, so any other type throws
        // ClassCastException.
        for (Object batch : batches) {
            batchArray.put(((EventBatch) batch).toJson());
        }
        LinkedHashMap json = new LinkedHashMap();
        json.put("apiKey", apiKey);
        json.put("appId", appId);
        json.put("platform", platform);
        json.put("sdkVersion", sdkVersion);
        json.put("batches", batchArray);
        return new JSONObject(json);
    }
}
