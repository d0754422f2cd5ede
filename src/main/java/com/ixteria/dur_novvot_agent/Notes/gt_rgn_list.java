/*
 * Gson model pairing region_id and region_nomi as Strings, which can also be built directly
 * through its two-argument constructor.
 */
package com.ixteria.dur_novvot_agent.Notes;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class gt_rgn_list {
    /**
     * With no no-argument constructor, Gson builds instances without calling this one and sets the
     * fields from the JSON keys.
     */
    public gt_rgn_list(String region_id, String region_nomi) {
        this.region_id = region_id;
        this.region_nomi = region_nomi;
    }
    @SerializedName("region_id")
    @Expose
    private String region_id;
    @SerializedName("region_nomi")
    @Expose
    private String region_nomi;

    public String getRegion_id() {
        return region_id;
    }

    public void setRegion_id(String region_id) {
        this.region_id = region_id;
    }

    public String getRegion_nomi() {
        return region_nomi;
    }

    public void setRegion_nomi(String region_nomi) {
        this.region_nomi = region_nomi;
    }


}
