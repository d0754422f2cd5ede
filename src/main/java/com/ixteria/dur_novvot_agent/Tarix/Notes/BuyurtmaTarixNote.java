/*
 * Holds one order-history entry as strings; BuyurtmaTovarTarixAdapter reads its name, both sums
 * and time.
 */
package com.ixteria.dur_novvot_agent.Tarix.Notes;

public class BuyurtmaTarixNote {

    /**
     * Amounts are kept as text, and BuyurtmaTovarTarixAdapter swaps commas for dots before
     * formatting them.
     */
    private String Id,  nomi, summa_sum,summa_val, turi, vaqti;

    /**
     * summa_val is the last parameter, after vaqti, unlike the field order, so callers must pass
     * arguments in this order.
     */
    public BuyurtmaTarixNote(String id,  String nomi, String summa_sum, String turi, String vaqti,String summa_val) {
        Id = id;
        this.nomi = nomi;
        this.summa_sum = summa_sum;
        this.summa_val = summa_val;
        this.turi = turi;
        this.vaqti = vaqti;
    }

    public String getSumma_val() {
        return summa_val;
    }

    public void setSumma_val(String summa_val) {
        this.summa_val = summa_val;
    }

    public String getId() {
        return Id;
    }

    public void setId(String id) {
        Id = id;
    }


    public String getNomi() {
        return nomi;
    }

    public void setNomi(String nomi) {
        this.nomi = nomi;
    }

    public String getSumma_sum() {
        return summa_sum;
    }

    public void setSumma_sum(String summa_sum) {
        this.summa_sum = summa_sum;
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
