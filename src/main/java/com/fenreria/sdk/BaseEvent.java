package com.fenreria.sdk;

import c.d.c.d_2;
import c.d.c.l;

public abstract class BaseEvent {
  public static final c.d.c.k gson;

  static {
    final l builder = new l();
    builder.c(d_2.LOWER_CASE_WITH_UNDERSCORES);
    gson = builder.a();
  }

  /**
   * Transient so serializers honouring the modifier leave it out of "data"; it is sent once as
   * "eventMs" instead.
   */
  private final transient long createdAtMs = System.currentTimeMillis();

  public abstract String getModule();
  public abstract String getEvent();

  public c.d.c.q toPayload() {
    final c.d.c.t json = new c.d.c.t();
    json.p("module", getModule());
    json.p("event", getEvent());
    json.o("eventMs", createdAtMs);
    json.p("data", gson.n(this).toString());
    return json;
  }
}
