/*
 * Holds one product row of a sale list as plain strings, filled by one constructor and read or
 * changed through a getter and setter pair per field. No value is parsed or checked here. Only two
 * getters alter what they return: getRasmi falls back to tovar_id, and getBlokdagi_soni rewrites
 * its text into a number form.
 */
package com.ixteria.dur_novvot_agent.BuyurtmaFragment.TabLayout.Savdo;

public class SavdoNote {
        /**
         * These four fields are declared apart from the rest, but the same constructor sets them,
         * and their accessors follow right after.
         */
        private String rasmi,zakaz_narxi,zakaz_narx_turi,zakaz_blok_turi;
    public String getZakaz_narxi() {
        return this.zakaz_narxi;
    }
    public void setZakaz_narxi(String zakaz_narxi) {
        this.zakaz_narxi = zakaz_narxi;
    }

    public String getZakaz_narx_turi() {
        return this.zakaz_narx_turi;
    }

    public void setZakaz_narx_turi(String zakaz_narx_turi) {
        this.zakaz_narx_turi = zakaz_narx_turi;
    }

    public String getZakaz_blok_turi() {
        return this.zakaz_blok_turi;
    }

    public void setZakaz_blok_turi(String zakaz_blok_turi) {
        this.zakaz_blok_turi = zakaz_blok_turi;
    }


    /**
     * Field Id is capitalised while its constructor parameter is id; the narxi_sum_ fields are
     * filled from parameters spelled narxi_som_.
     */
    private String Id, tovar_id, tovar_nomi, valyuta_turi, narxi_sum_naqt, narxi_val_naqt, narxi_sum_per, narxi_val_per, blokdagi_soni, time, qoldiq, zak_soni;

        /**
         * The argument order differs from the field order: rasmi and the three zakaz_ values come
         * last, after zak_soni. Every parameter is a String, so a caller that swaps two arguments
         * still compiles and silently stores them in the wrong fields.
         */
        public SavdoNote(String id, String tovar_id, String tovar_nomi, String valyuta_turi, String narxi_som_naqt, String narxi_val_naqt, String narxi_som_per, String narxi_val_per, String blokdagi_soni, String time, String qoldiq, String zak_soni, String rasmi, String zakaz_narxi, String zakaz_narx_turi, String zakaz_blok_turi) {
        Id = id;
        this.rasmi = rasmi;
        this.tovar_id = tovar_id;
        this.tovar_nomi = tovar_nomi;
        this.valyuta_turi = valyuta_turi;
        narxi_sum_naqt = narxi_som_naqt;
        this.narxi_val_naqt = narxi_val_naqt;
        narxi_sum_per = narxi_som_per;
        this.narxi_val_per = narxi_val_per;
        this.blokdagi_soni = blokdagi_soni;
        this.time = time;
        this.qoldiq = qoldiq;
        this.zak_soni = zak_soni;
        this.zakaz_narxi = zakaz_narxi;
        this.zakaz_blok_turi = zakaz_blok_turi;
        this.zakaz_narx_turi = zakaz_narx_turi;
    }

    // Without a picture name the product id is used instead
    public String getRasmi() {
        // Only null triggers the fallback, and any non-null rasmi is returned unchanged. The
        // fallback is not stored, so a later setTovar_id also changes what this returns.
        if (rasmi == null) {
            return tovar_id;
        }
        return rasmi;
    }

    public void setRasmi(String rasmi) {
        this.rasmi = rasmi;
    }

    public String getId() {
        return this.Id;
    }

    public void setId(String id) {
        this.Id = id;
    }

    public String getTovar_id() {
        return this.tovar_id;
    }

    public void setTovar_id(String tovar_id) {
        this.tovar_id = tovar_id;
    }

    public String getTovar_nomi() {
        return this.tovar_nomi;
    }

    public void setTovar_nomi(String tovar_nomi) {
        this.tovar_nomi = tovar_nomi;
    }

    public String getValyuta_turi() {
        return this.valyuta_turi;
    }

    public void setValyuta_turi(String valyuta_turi) {
        this.valyuta_turi = valyuta_turi;
    }

    public String getNarxi_sum_naqt() {
        return this.narxi_sum_naqt;
    }

    public void setNarxi_sum_naqt(String narxi_sum_naqt) {
        this.narxi_sum_naqt = narxi_sum_naqt;
    }

    public String getNarxi_val_naqt() {
        return this.narxi_val_naqt;
    }

    public void setNarxi_val_naqt(String narxi_val_naqt) {
        this.narxi_val_naqt = narxi_val_naqt;
    }

    public String getNarxi_sum_per() {
        return this.narxi_sum_per;
    }

    public void setNarxi_sum_per(String narxi_sum_per) {
        this.narxi_sum_per = narxi_sum_per;
    }

    public String getNarxi_val_per() {
        return this.narxi_val_per;
    }

    public void setNarxi_val_per(String narxi_val_per) {
        this.narxi_val_per = narxi_val_per;
    }

    // Normalized to a parseable number: decimal comma to dot, spaces removed
    public String getBlokdagi_soni() {
        // For example, "1 234,5" becomes "1234.5". Only plain spaces are removed, and the setter
        // keeps the raw text, so this runs again on every read. If blokdagi_soni is null, this
        // throws a NullPointerException.
        return this.blokdagi_soni.replace(",", ".").replace(" ", "");
    }

    public void setBlokdagi_soni(String blokdagi_soni) {
        this.blokdagi_soni = blokdagi_soni;
    }

    public String getTime() {
        return this.time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getQoldiq() {
        return this.qoldiq;
    }

    public void setQoldiq(String qoldiq) {
        this.qoldiq = qoldiq;
    }

    public String getZak_soni() {
        return this.zak_soni;
    }

    public void setZak_soni(String zak_soni) {
        this.zak_soni = zak_soni;
    }
}
