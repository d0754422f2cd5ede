/*
 * Plain holder for one row of the lists shown by the adapters in this package, with every value
 * kept as a String and read or replaced through getters and setters. The adapters read Nomi, and
 * one of them also reads Id, both to show rows and to match filter text.
 */
package com.ixteria.dur_novvot_agent.MainMenuWindow.royh;

public class Press_royh_list {
    /**
     * Fields are package-private, so classes in this package can read them without the getters.
     */
    String Reg_id;
    String Reg_nomi;
    String Id;
    String Nomi;
    String Qarzi_naqd;
    String Qarzi_perech;
    String Latitude;
    String Longitude;
    String Vaqti;

    /**
     * Leaves every field null; set at least Nomi before filtering, since the adapters' filters
     * call toUpperCase on it.
     */
    public Press_royh_list() {
    }

    /**
     * Latitude and Longitude stay null here and must be set through their setters.
     */
    public Press_royh_list(String reg_id, String reg_nomi, String id, String nomi,String qarzi_naqd,String qarzi_perech,String vaqti) {
        Reg_id = reg_id;
        Reg_nomi = reg_nomi;
        Id = id;
        Nomi = nomi;
        Qarzi_naqd = qarzi_naqd;
        Qarzi_perech = qarzi_perech;
        Vaqti = vaqti;
    }

    /**
     * Leaves Qarzi_naqd, Qarzi_perech, Vaqti, Latitude and Longitude null.
     */
    public Press_royh_list(String reg_id, String reg_nomi, String id, String nomi) {
        Reg_id = reg_id;
        Reg_nomi = reg_nomi;
        Id = id;
        Nomi = nomi;
    }

    public String getLatitude() {
        return Latitude;
    }

    public void setLatitude(String latitude) {
        Latitude = latitude;
    }

    public String getLongitude() {
        return Longitude;
    }

    public void setLongitude(String longitude) {
        Longitude = longitude;
    }

    public String getReg_id() {
        return Reg_id;
    }

    public String getQarzi_naqd() {
        return Qarzi_naqd;
    }

    public void setQarzi_naqd(String qarzi_naqd) {
        Qarzi_naqd = qarzi_naqd;
    }

    public String getQarzi_perech() {
        return Qarzi_perech;
    }

    public void setQarzi_perech(String qarzi_perech) {
        Qarzi_perech = qarzi_perech;
    }

    public String getVaqti() {
        return Vaqti;
    }

    public void setVaqti(String vaqti) {
        Vaqti = vaqti;
    }

    public void setReg_id(String reg_id) {
        Reg_id = reg_id;
    }

    public String getReg_nomi() {
        return Reg_nomi;
    }

    public void setReg_nomi(String reg_nomi) {
        Reg_nomi = reg_nomi;
    }

    public String getId() {
        return Id;
    }

    public void setId(String id) {
        Id = id;
    }

    public String getNomi() {
        return Nomi;
    }

    public void setNomi(String nomi) {
        Nomi = nomi;
    }
}
