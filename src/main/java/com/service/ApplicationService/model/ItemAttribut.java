/*
 * One row of an EcomVariantAttributes answer, a Type such as Grape with a single Description,
 * read-only and filled by Jackson through its annotated fields.
 */
package com.service.ApplicationService.model;

import com.fasterxml.jackson.annotation.JsonProperty;

public class ItemAttribut {
    @JsonProperty("Type")
    private String type;
    @JsonProperty("Description")
    private String description;

    public String getType() {
        return type;
    }

    public String getDescription() {
        return description;
    }
}
