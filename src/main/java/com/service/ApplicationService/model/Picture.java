package com.service.ApplicationService.model;

// The ERP's picture entity of an item, handed on as it is
public class Picture {
    /**
     * This class has no annotations, so it is read and written under its Java names: id, width,
     * height, contentType.
     */
    private String id;
    private int width;
    private int height;
    private String contentType;

    public String getId() {
        return id;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public String getContentType() {
        return contentType;
    }
}
