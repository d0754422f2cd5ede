/*
 * Holds one cart line as plain strings: product id and name, units per block, quantity, price,
 * totals in сум and $, type codes, time and image name. Getters and setters only store and return
 * values, with no parsing or checks; KorzinaAdapter parses soni and tovar_blokdagi_soni as floats
 * and compares NarxTuri and BlokTuri with "2".
 */
package com.ixteria.dur_novvot_agent.BuyurtmaFragment.TabLayout.Korzina;

public class KorzinaNote  {
    /**
     * Numeric values are kept as text, so a bad number surfaces only where a reader parses it.
     */
    private String Id , tovar_id , tovar_nomi , tovar_blokdagi_soni ;
    private String soni , blok_soni , narxi , summaa_sum, summaa_val, turi , vaqti  , rasmi , NarxTuri, BlokTuri;


    /**
     * Parameter order differs from field order: summaa_val comes after rasmi, followed by NarxTuri
     * and BlokTuri, so callers must pass the fourteen values in exactly this order.
     */
    public KorzinaNote(String id, String tovar_id, String tovar_nomi, String tovar_blokdagi_soni, String soni, String blok_soni, String narxi, String summaa_sum, String turi, String vaqti, String rasmi, String summaa_val, String NarxTuri, String BlokTuri) {
        Id = id;
        this.tovar_id = tovar_id;
        this.rasmi = rasmi;
        this.tovar_nomi = tovar_nomi;
        this.tovar_blokdagi_soni = tovar_blokdagi_soni;

        this.soni = soni;
        this.blok_soni = blok_soni;
        this.narxi = narxi;
        this.summaa_sum = summaa_sum;
        this.summaa_val = summaa_val;
        this.turi = turi;
        this.vaqti = vaqti;
        this.NarxTuri = NarxTuri;
        this.BlokTuri = BlokTuri;
    }

    /**
     * KorzinaAdapter labels the price with $ when this is "2" and with сум otherwise.
     */
    public String getNarxTuri() {
        return NarxTuri;
    }

    public void setNarxTuri(String narxTuri) {
        NarxTuri = narxTuri;
    }

    /**
     * A value of "2" makes KorzinaAdapter show count times price; anything else shows the
     * per-block division.
     */
    public String getBlokTuri() {
        return BlokTuri;
    }

    public void setBlokTuri(String blokTuri) {
        BlokTuri = blokTuri;
    }

    public String getSummaa_val() {
        return summaa_val;
    }

    public void setSummaa_val(String summaa_val) {
        this.summaa_val = summaa_val;
    }

    public String getRasmi() {
        return rasmi;
    }

    public void setRasmi(String rasmi) {
        this.rasmi = rasmi;
    }

    public String getId() {
        return Id;
    }

    public void setId(String id) {
        Id = id;
    }

    public String getTovar_id() {
        return tovar_id;
    }

    public void setTovar_id(String tovar_id) {
        this.tovar_id = tovar_id;
    }

    public String getTovar_nomi() {
        return tovar_nomi;
    }

    public void setTovar_nomi(String tovar_nomi) {
        this.tovar_nomi = tovar_nomi;
    }

    /**
     * Used by KorzinaAdapter as the divisor for soni when BlokTuri is not "2".
     */
    public String getTovar_blokdagi_soni() {
        return tovar_blokdagi_soni;
    }

    public void setTovar_blokdagi_soni(String tovar_blokdagi_soni) {
        this.tovar_blokdagi_soni = tovar_blokdagi_soni;
    }

    public String getSoni() {
        return soni;
    }

    public void setSoni(String soni) {
        this.soni = soni;
    }

    public String getBlok_soni() {
        return blok_soni;
    }

    public void setBlok_soni(String blok_soni) {
        this.blok_soni = blok_soni;
    }

    public String getNarxi() {
        return narxi;
    }

    public void setNarxi(String narxi) {
        this.narxi = narxi;
    }

    public String getSummaa_sum() {
        return summaa_sum;
    }

    public void setSummaa_sum(String summaa_sum) {
        this.summaa_sum = summaa_sum;
    }

    public String getTuri() {
        return turi;
    }

    public void setTuri(String turi) {
        this.turi = turi;
    }

    public String getVaqti() {
        return vaqti;
    }

    public void setVaqti(String vaqti) {
        this.vaqti = vaqti;
    }
}
