/*
 * Holds the app id and secret passed to AdSdk.init. Builder copies its fields into a new instance
 * on build. The public constructor leaves both fields null, and only Builder can set them.
 */
package com.fenreria.sdk.cache;

public class InitParams {
  private String appId;
  private String secret;
  public InitParams(){
  }

  public String getAppId() {
    return appId;
  }
  public String getSecret() {
    return secret;
  }
  public  static class Builder {
    private String appId;
    private String secret;
    public Builder withAppId(String appId) {
      this.appId = appId;
      return this;
    }
    public Builder withSecret(String secret) {
      this.secret = secret;
      return this;
    }
    public InitParams build() {
      InitParams param = new InitParams();
      param.appId = appId;
      param.secret = secret;
      return param;
    }
  }
}
