/*
 * Gson model with a single String field bound to the key xozirgi_kurs, which stays null when the
 * key is missing.
 */
package com.ixteria.dur_novvot_agent.Notes;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class gt_kurs {

    @SerializedName("xozirgi_kurs")
    @Expose
    private String xozirgi_kurs;

    public String getXozirgi_kurs() {
        return xozirgi_kurs;
    }

    public void setXozirgi_kurs(String xozirgi_kurs) {
        this.xozirgi_kurs = xozirgi_kurs;
    }
}
