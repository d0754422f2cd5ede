/*
 * Holds one payment-history record as strings. TolovTarixAdapter reads Dokon_nomi, Vaqti and turi
 * from it, plus one of Summa_sum or Summa_val chosen by turi.
 */
package com.ixteria.dur_novvot_agent.Tarix.Notes;

public class TolovTarixNote {

    /**
     * Fields have package access, so code in this package can read and change them without the
     * getters.
     */
    String Id, Dokon_nomi, Summa_sum, Summa_val, Summa_plastik, Vaqti,turi;

    /**
     * turi is the last parameter. TolovTarixAdapter treats "0" and "2" as sum payments and "1" and
     * "3" as dollar payments.
     */
    public TolovTarixNote(String id, String dokon_nomi,  String summa_sum, String summa_val, String summa_plastik, String vaqti,String turi) {
        Id = id;
        Dokon_nomi = dokon_nomi;
        Summa_sum = summa_sum;
        Summa_val = summa_val;
        Summa_plastik = summa_plastik;
        Vaqti = vaqti;
        this.turi = turi;
    }

    public String getId() {
        return Id;
    }

    public void setId(String id) {
        Id = id;
    }

    public String getDokon_nomi() {
        return Dokon_nomi;
    }

    public void setDokon_nomi(String dokon_nomi) {
        Dokon_nomi = dokon_nomi;
    }


    public String getSumma_sum() {
        return Summa_sum;
    }

    public void setSumma_sum(String summa_sum) {
        Summa_sum = summa_sum;
    }

    public String getSumma_val() {
        return Summa_val;
    }

    public void setSumma_val(String summa_val) {
        Summa_val = summa_val;
    }

    public String getSumma_plastik() {
        return Summa_plastik;
    }

    public void setSumma_plastik(String summa_plastik) {
        Summa_plastik = summa_plastik;
    }

    public String getVaqti() {
        return Vaqti;
    }

    public void setVaqti(String vaqti) {
        Vaqti = vaqti;
    }



    /**
     * TolovTarixAdapter switches on this value, so it must be non-null for the amount to be shown.
     */
    public String getTuri() {
        return turi;
    }

    public void setTuri(String turi) {
        this.turi = turi;
    }
}
