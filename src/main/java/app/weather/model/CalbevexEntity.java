package app.weather.model;

import java.util.Date;

/**
 * A downloaded meteogram image (row of `calbevexData` in RuntimeDatabase): its type code, the
 * cached image (column imageUri), the meteogram's own time (calbevexTimestamp) and when it was
 * saved (lastUpdated). startTime reads timestamp, modelType reads type, updated reads date. Kotlin
 * callers also call the setters by name, so it is a Java bean.
 */
public class CalbevexEntity {
    private int id;
    private String type;
    private String imagePath;
    private Date timestamp;
    private Date date;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getImagePath() {
        return imagePath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public Date getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(Date timestamp) {
        this.timestamp = timestamp;
    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public Date getUpdated() {
        return date;
    }

    public Date getStartTime() {
        return timestamp;
    }

    public void setStartTime(Date startTime) {
        this.timestamp = startTime;
    }

    public String getModelType() {
        return type;
    }

    public void setModelType(String modelType) {
        this.type = modelType;
    }
}
