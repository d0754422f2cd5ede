/*
 * Gson model bound to the keys rasmi, gruppa_id, gruppa_nomi and time, each kept as a String and
 * left null when absent.
 */
package com.ixteria.dur_novvot_agent.Notes;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class gt_gruppa {

    @SerializedName("rasmi")
    @Expose
    private String rasmi;
    /**
     * gruppa_id uses the same JSON key as the field in gt_tvr_list, and the keys rasmi and time
     * appear there too.
     */
    @SerializedName("gruppa_id")
    @Expose
    private String gruppa_id;
    @SerializedName("gruppa_nomi")
    @Expose
    private String gruppa_nomi;
    @SerializedName("time")
    @Expose
    private String time;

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

    public String getGruppa_nomi() {
        return gruppa_nomi;
    }

    public void setGruppa_nomi(String gruppa_nomi) {
        this.gruppa_nomi = gruppa_nomi;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }


    
}
