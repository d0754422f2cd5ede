/*
 * Gson model for one JSON object: each field is bound to the key in its SerializedName, which here
 * always matches the field name. Every value, including the can_ entries, is kept as a String that
 * callers must interpret themselves. A key missing from the JSON leaves its field null.
 */
package com.ixteria.dur_novvot_agent.Notes;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Has only the implicit no-argument constructor, which Gson uses when it builds the object.
 */
public class AgentModel {

    /**
     * Expose only matters when Gson is set to skip fields without it; every field here carries it,
     * so all of them are read and written either way.
     */
    @SerializedName("kontr_idlar")
    @Expose
    private String kontr_idlar;
    @SerializedName("region_idlar")
    @Expose
    private String region_idlar;
    @SerializedName("parol")
    @Expose
    private String parol;
    @SerializedName("telefon")
    @Expose
    private String telefon;
    @SerializedName("boshagan")
    @Expose
    private String boshagan;
    @SerializedName("fio")
    @Expose
    private String fio;
    @SerializedName("agent_id")
    @Expose
    private String agent_id;
    @SerializedName("gruppa_idlar")
    @Expose
    private String gruppa_idlar;
    /**
     * The four can_ fields are strings, not booleans, so any check on them compares text; can_narx
     * uses the same key as in gt_tvr_list.
     */
    @SerializedName("can_zakaz")
    @Expose
    private String can_zakaz;
    @SerializedName("can_tolov")
    @Expose
    private String can_tolov;
    @SerializedName("can_otchot")
    @Expose
    private String can_otchot;
    @SerializedName("can_narx")
    @Expose
    private String can_narx;
    /**
     * turi is kept as text; no set of allowed values is enforced here.
     */
    @SerializedName("turi")
    @Expose
    private String turi;

    /**
     * The getters and setters read and write the fields directly, with no checks or conversion.
     */
    public String getAgent_id() {
        return agent_id;
    }

    public void setAgent_id(String agent_id) {
        this.agent_id = agent_id;
    }

    public String getFio() {
        return fio;
    }

    public void setFio(String fio) {
        this.fio = fio;
    }

    public String getBoshagan() {
        return boshagan;
    }

    public void setBoshagan(String boshagan) {
        this.boshagan = boshagan;
    }

    public String getTelefon() {
        return telefon;
    }

    public void setTelefon(String telefon) {
        this.telefon = telefon;
    }

    public String getParol() {
        return parol;
    }

    public void setParol(String parol) {
        this.parol = parol;
    }

    public String getRegion_idlar() {
        return region_idlar;
    }

    public void setRegion_idlar(String region_idlar) {
        this.region_idlar = region_idlar;
    }

    public String getKontr_idlar() {
        return kontr_idlar;
    }

    public void setKontr_idlar(String kontr_idlar) {
        this.kontr_idlar = kontr_idlar;
    }

    public String getGruppa_idlar() {
        return gruppa_idlar;
    }

    public void setGruppa_idlar(String gruppa_idlar) {
        this.gruppa_idlar = gruppa_idlar;
    }

    public String getCan_zakaz() {
        return can_zakaz;
    }

    public void setCan_zakaz(String can_zakaz) {
        this.can_zakaz = can_zakaz;
    }

    public String getCan_tolov() {
        return can_tolov;
    }

    public void setCan_tolov(String can_tolov) {
        this.can_tolov = can_tolov;
    }

    public String getCan_otchot() {
        return can_otchot;
    }

    public void setCan_otchot(String can_otchot) {
        this.can_otchot = can_otchot;
    }

    public String getCan_narx() {
        return can_narx;
    }

    public void setCan_narx(String can_narx) {
        this.can_narx = can_narx;
    }

    public String getTuri() {
        return turi;
    }

    public void setTuri(String turi) {
        this.turi = turi;
    }


}
