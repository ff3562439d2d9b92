/*
 * Carries one item from the ERP's EcomItems answer out to clients in the same shape: the
 * @JsonProperty names apply both when reading and when writing, so responses use keys such as
 * itemNo and Unit_Price_HT. Jackson fills the annotated private fields directly, as they have no
 * setters.
 */
package com.service.ApplicationService.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

public class EcomItem {
    @JsonProperty("id")
    private String referenceItem;
    @JsonProperty("itemNo")
    private String no;
    @JsonProperty("Unit_Price_HT")
    private double unitPriceHT;
    @JsonProperty("VAT_Rate")
    private double VATRate;
    @JsonProperty("Unit_Price_TTC")
    private double unitPriceTTC;
    @JsonProperty("Percent_Alcohol_Label")
    private String percentAlcoholLabel;
    /**
     * Not in the ERP item answer; picture and variants are set after the item is fetched and are
     * written out under their field names.
     */
    private Picture picture;
    private List<EcomItemInvariant> variants;

    // Getters
    public String getReferenceItem() {
        return referenceItem;
    }

    public String getNo() {
        return no;
    }

    public double getUnitPriceHT() {
        return unitPriceHT;
    }

    // Named as its field: Jackson reads this getter as "vatrate"
    @JsonProperty("VAT_Rate")
    public double getVATRate() {
        return VATRate;
    }

    public double getUnitPriceTTC() {
        return unitPriceTTC;
    }

    public String getPercentAlcoholLabel() {
        return percentAlcoholLabel;
    }

    public Picture getPicture() {
        return picture;
    }

    public List<EcomItemInvariant> getVariants() {
        return variants;
    }

    // Setters
    public void setPicture(final Picture picture) {
        this.picture = picture;
    }

    public void setVariants(final List<EcomItemInvariant> variants) {
        this.variants = variants;
    }
}
