/*
 * Gson model for one JSON object whose fields are all Strings bound to the keys in their
 * SerializedName annotations, with a missing key leaving null. Prices, counts and the can_narx
 * entry therefore reach callers as text. Most field names match their keys, but the two optom
 * price fields do not.
 */
package com.ixteria.dur_novvot_agent.Notes;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class gt_tvr_list {
    @SerializedName("rasmi")
    @Expose
    private String rasmi;
    /**
     * gruppa_id uses the same key as in gt_gruppa.
     */
    @SerializedName("gruppa_id")
    @Expose
    private String gruppa_id;
    @SerializedName("nomi")
    @Expose
    private String nomi;
    @SerializedName("tovar_id")
    @Expose
    private String tovar_id;
    @SerializedName("valyuta_turi")
    @Expose
    private String valyuta_turi;
    /**
     * The JSON key is sotish_narxi_per_som while the Java field and its accessors use optom;
     * renaming the field keeps JSON reading working, but changing the key breaks it.
     */
    @SerializedName("sotish_narxi_per_som")
    @Expose
    private String sotish_narxi_optom_som;
    /**
     * Same split as above: key sotish_narxi_per_val, field sotish_narxi_optom_val.
     */
    @SerializedName("sotish_narxi_per_val")
    @Expose
    private String sotish_narxi_optom_val;
    @SerializedName("sotish_narxi_chakana_som")
    @Expose
    private String sotish_narxi_chakana_som;
    @SerializedName("sotish_narxi_chakana_val")
    @Expose
    private String sotish_narxi_chakana_val;
    /**
     * blokdagi_soni and qoldiq are text; parse them before any arithmetic, since an absent key
     * yields null.
     */
    @SerializedName("blokdagi_soni")
    @Expose
    private String blokdagi_soni;
    @SerializedName("time")
    @Expose
    private String time;
    @SerializedName("qoldiq")
    @Expose
    private String qoldiq;
    /**
     * can_narx repeats the key found in AgentModel; each object keeps its own value.
     */
    @SerializedName("can_narx")
    @Expose
    private String can_narx;

    public String getRasmi() {
        return rasmi;
    }

    public void setRasmi(String rasmi) {
        this.rasmi = rasmi;
    }

    public String getGruppa_id() {
        return gruppa_id;
    }

    public void setGruppa_id(String gruppa_id) {
        this.gruppa_id = gruppa_id;
    }

    public String getTovar_id() {
        return tovar_id;
    }

    public void setTovar_id(String tovar_id) {
        this.tovar_id = tovar_id;
    }

    public String getNomi() {
        return nomi;
    }

    public void setNomi(String nomi) {
        this.nomi = nomi;
    }

    public String getValyuta_turi() {
        return valyuta_turi;
    }

    public void setValyuta_turi(String valyuta_turi) {
        this.valyuta_turi = valyuta_turi;
    }

    public String getSotish_narxi_chakana_som() {
        return sotish_narxi_chakana_som;
    }

    public void setSotish_narxi_chakana_som(String sotish_narxi_chakana_som) {
        this.sotish_narxi_chakana_som = sotish_narxi_chakana_som;
    }

    public String getSotish_narxi_chakana_val() {
        return sotish_narxi_chakana_val;
    }

    public void setSotish_narxi_chakana_val(String sotish_narxi_chakana_val) {
        this.sotish_narxi_chakana_val = sotish_narxi_chakana_val;
    }

    /**
     * Named after the field, so code calling this reads the value sent under sotish_narxi_per_som.
     */
    public String getSotish_narxi_optom_som() {
        return sotish_narxi_optom_som;
    }

    public void setSotish_narxi_optom_som(String sotish_narxi_optom_som) {
        this.sotish_narxi_optom_som = sotish_narxi_optom_som;
    }

    /**
     * Reads the value sent under sotish_narxi_per_val.
     */
    public String getSotish_narxi_optom_val() {
        return sotish_narxi_optom_val;
    }

    public void setSotish_narxi_optom_val(String sotish_narxi_optom_val) {
        this.sotish_narxi_optom_val = sotish_narxi_optom_val;
    }

    public String getBlokdagi_soni() {
        return blokdagi_soni;
    }

    public void setBlokdagi_soni(String blokdagi_soni) {
        this.blokdagi_soni = blokdagi_soni;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getQoldiq() {
        return qoldiq;
    }

    public void setQoldiq(String qoldiq) {
        this.qoldiq = qoldiq;
    }

    public String getCan_narx() {
        return can_narx;
    }

    public void setCan_narx(String can_narx) {
        this.can_narx = can_narx;
    }
}
