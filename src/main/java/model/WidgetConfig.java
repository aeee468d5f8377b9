package model;

/**
 * Settings row of a radar widget (`widgetRadarData` in WidgetDatabase). Kotlin callers both read
 * `widgetId` as a property and call {@link #setWidgetId}, so it is a Java bean.
 */
public class WidgetConfig {
    private int id;
    private int widgetId;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getWidgetId() {
        return widgetId;
    }

    public void setWidgetId(int widgetId) {
        this.widgetId = widgetId;
    }
}
