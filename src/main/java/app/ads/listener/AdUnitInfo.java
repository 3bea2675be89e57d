/*
 * Holds one ad unit's id and type, plus an optional signal, title and priority. Only the
 * constructors set the fields and the class has no setters, so an instance never changes after it
 * is built.
 */
package app.ads.listener;

public class AdUnitInfo {
    private String adType;
    private String adId;
    private String signal;
    private String title;
    private Integer priority;

    /**
     * Leaves signal, title and priority null. getPriority then returns null, so a caller that
     * unboxes it to int must check for null first.
     */
    public AdUnitInfo(String adId, String adType) {
        this.adId = adId;
        this.adType = adType;
        this.signal = null;
        this.title = null;
        this.priority = null;
    }

    public String getTitle() {
        return this.title;
    }

    public String getSignal() {
        return this.signal;
    }

    public String getAdId() {
        return this.adId;
    }

    public String getAdType() {
        return this.adType;
    }

    public Integer getPriority() {
        return priority;
    }

    public AdUnitInfo(String adId, String adType, String signal, String title, Integer priority) {
        this.adId = adId;
        this.adType = adType;
        this.signal = signal;
        this.title = title;
        this.priority = priority;
    }
}
