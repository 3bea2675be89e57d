/*
 * Base for events that turn themselves into a JSON payload of module, event name, creation time
 * and data.
 */
package com.fenreria.sdk;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

public abstract class BaseEvent {
  public static final Gson gson;

  static {
    // Field names are converted to lower case with underscores, so a subclass field adId appears
    // as ad_id in data.
    final GsonBuilder builder = new GsonBuilder();
    builder.setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES);
    gson = builder.create();
  }

  /**
   * transient keeps the timestamp out of data; it is fixed when the event object is built.
   */
  private final transient long createdAtMs = System.currentTimeMillis();

  public abstract String getModule();
  public abstract String getEvent();

  public JsonElement toPayload() {
    final JsonObject json = new JsonObject();
    json.addProperty("module", getModule());
    json.addProperty("event", getEvent());
    json.addProperty("eventMs", createdAtMs);
    // data holds the subclass fields as a JSON string, not as a nested object.
    json.addProperty("data", gson.toJsonTree(this).toString());
    return json;
  }
}
