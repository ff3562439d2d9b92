/*
 * Holds one variant from the ERP's EcomItemVariants answer and writes it to clients under the same
 * ERP keys, such as Code and Item_No. Unlike EcomItem every field has a setter, so code can also
 * build a variant itself; the tests expect one with Code default and the item's number, prices,
 * VAT rate and label when the ERP lists no variants.
 */
package com.service.ApplicationService.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;
import java.util.Map;

public class EcomItemInvariant {
    @JsonProperty("Item_No")
    private String item_No;
    @JsonProperty("Code")
    private String code;
    @JsonProperty("Unit_Price_HT")
    private double unitPriceHT;
    @JsonProperty("VAT_Rate")
    private double VATRate;
    @JsonProperty("Unit_Price_TTC")
    private double unitPriceTTC;
    @JsonProperty("Percent_Alcohol_Label")
    private String percentAlcoholLabel;
    /**
     * Not read from the ERP: maps each attribute Type to its Descriptions; the tests expect rows
     * Grape/Merlot, Vintage/2019, Grape/Cabernet to give Grape [Merlot, Cabernet] and Vintage
     * [2019].
     */
    private Map<String, List<String>> listItemAttributes;

    // Getters
    public String getItem_No() {
        return item_No;
    }

    public String getCode() {
        return code;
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

    public Map<String, List<String>> getListItemAttributes() {
        return listItemAttributes;
    }

    // Setters
    public void setItem_No(final String item_No) {
        this.item_No = item_No;
    }

    public void setCode(final String code) {
        this.code = code;
    }

    public void setUnitPriceHT(final double unitPriceHT) {
        this.unitPriceHT = unitPriceHT;
    }

    public void setVATRate(final double VATRate) {
        this.VATRate = VATRate;
    }

    public void setUnitPriceTTC(final double unitPriceTTC) {
        this.unitPriceTTC = unitPriceTTC;
    }

    public void setPercentAlcoholLabel(final String percentAlcoholLabel) {
        this.percentAlcoholLabel = percentAlcoholLabel;
    }

    public void setListItemAttributes(final Map<String, List<String>> listItemAttributes) {
        this.listItemAttributes = listItemAttributes;
    }
}
