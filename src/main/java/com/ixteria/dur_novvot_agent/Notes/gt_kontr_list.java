/*
 * Gson model for one JSON object with the keys named by the annotations, all kept as String, with
 * absent keys leaving null fields. Amounts and coordinates therefore arrive as text and must be
 * parsed by callers before use.
 */
package com.ixteria.dur_novvot_agent.Notes;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class gt_kontr_list {

    /**
     * region_id shares its JSON key with gt_rgn_list, and time appears in gt_gruppa and
     * gt_tvr_list as well.
     */
    @SerializedName("region_id")
    @Expose
    private String region_id;
    /**
     * max_sum and max_val are text; comparing them as strings orders "100" before "9", so parse
     * them before numeric use.
     */
    @SerializedName("max_sum")
    @Expose
    private String max_sum;
    @SerializedName("max_val")
    @Expose
    private String max_val;
    /**
     * latitude and longitude are strings too; a missing key gives null, not zero.
     */
    @SerializedName("latitude")
    @Expose
    private String latitude;
    @SerializedName("longitude")
    @Expose
    private String longitude;
    @SerializedName("kontr_id")
    @Expose
    private String kontr_id;
    @SerializedName("kontr_nomi")
    @Expose
    private String kontr_nomi;
    /**
     * qarzi_som and qarzi_val follow the same suffix pattern as max_sum and max_val, one field per
     * suffix.
     */
    @SerializedName("qarzi_som")
    @Expose
    private String qarzi_som;
    @SerializedName("qarzi_val")
    @Expose
    private String qarzi_val;
    @SerializedName("time")
    @Expose
    private String time;

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public String getRegion_id() {
        return region_id;
    }

    public void setRegion_id(String region_id) {
        this.region_id = region_id;
    }

    public String getKontr_id() {
        return kontr_id;
    }

    public void setKontr_id(String kontr_id) {
        this.kontr_id = kontr_id;
    }

    public String getKontr_nomi() {
        return kontr_nomi;
    }

    public void setKontr_nomi(String kontr_nomi) {
        this.kontr_nomi = kontr_nomi;
    }

    public String getQarzi_som() {
        return qarzi_som;
    }

    public void setQarzi_som(String qarzi_som) {
        this.qarzi_som = qarzi_som;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getQarzi_val() {
        return qarzi_val;
    }

    public void setQarzi_val(String qarzi_val) {
        this.qarzi_val = qarzi_val;
    }

    public String getMax_sum() {
        return max_sum;
    }

    public void setMax_sum(String max_sum) {
        this.max_sum = max_sum;
    }

    public String getMax_val() {
        return max_val;
    }

    public void setMax_val(String max_val) {
        this.max_val = max_val;
    }
}
