// Stand-in for the app's PHP server: the answers to in_savl.php requests that gt_jvb.php hands
// out (debt, stock and the HTML reports), computed from the data and what was received.
package stubserver;

import java.time.LocalDateTime;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class Reports {
    private final Store store;

    Reports(Store store) {
        this.store = store;
    }

    /**
     * Whether sorov_izox fits sorov_turi. "1": shop id; "5": product id; "2": start#end#shop;
     * "3": start#end#shop-or-empty; "4": start#end#shop-or-empty (stock) or
     * start#end#shop#product-or-empty#region-or-empty#vid (profit). Dates are dd.MM.yyyy.
     */
    boolean valid(String turi, String izox) {
        String[] f = izox.split("#", -1);
        try {
            switch (turi) {
                case "1":
                    return shop(izox);
                case "5":
                    return Store.find(store.goods, "tovar_id", izox) != null;
                case "2":
                    return f.length == 3 && dates(f) && shop(f[2]);
                case "3":
                    return f.length == 3 && dates(f) && (f[2].isEmpty() || shop(f[2]));
                case "4":
                    if (f.length == 3) {
                        return dates(f) && (f[2].isEmpty() || shop(f[2]));
                    }
                    return f.length == 6 && dates(f) && shop(f[2])
                            && (f[3].isEmpty() || Store.find(store.goods, "tovar_id", f[3]) != null)
                            && (f[4].isEmpty() || Store.find(store.regions, "region_id", f[4]) != null)
                            && f[5].matches("[012]");
                default:
                    return false;
            }
        } catch (DateTimeParseException e) {
            return false;
        }
    }

    private boolean shop(String id) {
        return Store.find(store.shops, "kontr_id", id) != null;
    }

    private static boolean dates(String[] f) {
        return !Store.day(f[1]).isBefore(Store.day(f[0]));
    }

    /** "1" gives "som:val", "5" the stock, the others an HTML page. */
    String answer(String userId, String turi, String izox) {
        String[] f = izox.split("#", -1);
        switch (turi) {
            case "1":
                double[] d = store.debt(izox, null);
                return Store.plain(d[0]) + ":" + Store.plain(d[1]);
            case "5":
                return Store.plain(store.stock(izox, null));
            case "2":
                return aktSverka(f);
            case "3":
                return reyst(userId, f);
            default:
                return f.length == 6 ? foyda(f) : ostatka(f);
        }
    }

    // ---------------------------------------------------------------- the four reports

    /** Reconciliation for one shop: opening debt, every order and payment in the range, closing debt. */
    private String aktSverka(String[] f) {
        LocalDateTime from = from(f), to = to(f);
        double[] bal = store.debt(f[2], from);
        List<Object[]> events = new ArrayList<>();
        for (Store.Order o : store.orders) {
            if (o.dokonId.equals(f[2]) && in(o.vaqti, from, to)) {
                String nomi = (o.qaytarish ? "Қайтариш №" : "Буюртма №") + o.zakazRaqam;
                events.add(new Object[]{o.vaqti, nomi, o.sign() * o.totalSom(), o.sign() * o.totalVal()});
                if (o.paidSom() != 0 || o.paidVal() != 0) {
                    events.add(new Object[]{o.vaqti, "Тўлов, " + nomi, -o.sign() * o.paidSom(), -o.sign() * o.paidVal()});
                }
            }
        }
        for (Store.Payment p : store.payments) {
            if (p.dokonId.equals(f[2]) && in(p.vaqti, from, to)) {
                String nomi = "Тўлов" + (p.izox.isBlank() ? "" : ": " + p.izox);
                events.add(new Object[]{p.vaqti, nomi, p.inSom() ? -p.summa : 0.0, p.inSom() ? 0.0 : -p.summa});
            }
        }
        events.sort(Comparator.comparing(e -> (LocalDateTime) e[0]));
        StringBuilder t = new StringBuilder(head("Сана", "Ҳужжат", "Сўм", "$", "Қолдиқ сўм", "Қолдиқ $"));
        t.append(total("", "Бошланғич қолдиқ", "", "", money(bal[0]), money(bal[1])));
        for (Object[] e : events) {
            bal[0] += (double) e[2];
            bal[1] += (double) e[3];
            t.append(row(((LocalDateTime) e[0]).format(Store.DAY_TIME), esc((String) e[1]),
                    money((double) e[2]), money((double) e[3]), money(bal[0]), money(bal[1])));
        }
        t.append(total("", "Охирги қолдиқ", "", "", money(bal[0]), money(bal[1])));
        return page("Акт сверка", "Дўкон: " + esc(store.shopName(f[2])) + "<br>" + period(f), t);
    }

    /** Sales register: the orders in the range, for one shop or for all of this agent's shops. */
    private String reyst(String userId, String[] f) {
        LocalDateTime from = from(f), to = to(f);
        StringBuilder t = new StringBuilder(head("№", "Сана", "Дўкон", "Буюртма", "Тури", "Сумма сўм", "Сумма $", "Тўланди сўм", "Тўланди $"));
        double[] sum = new double[4];
        int n = 0;
        for (Store.Order o : store.orders) {
            if (in(o.vaqti, from, to) && (f[2].isEmpty() ? o.agent().equals(userId) : o.dokonId.equals(f[2]))) {
                double[] v = {o.sign() * o.totalSom(), o.sign() * o.totalVal(), o.sign() * o.paidSom(), o.sign() * o.paidVal()};
                for (int i = 0; i < 4; i++) {
                    sum[i] += v[i];
                }
                t.append(row(String.valueOf(++n), o.vaqti.format(Store.DAY_TIME), esc(orderShop(o)), esc(o.zakazRaqam),
                        o.qaytarish ? "Қайтариш" : "Савдо", money(v[0]), money(v[1]), money(v[2]), money(v[3])));
            }
        }
        t.append(total("", "Жами", "", "", "", money(sum[0]), money(sum[1]), money(sum[2]), money(sum[3])));
        String whose = f[2].isEmpty() ? "Барча дўконлар" : esc(store.shopName(f[2]));
        return page("Савдо реестри", "Дўкон: " + whose + "<br>" + period(f), t);
    }

    /** Profit per product and currency: sales less cost (quantity times the data's cost price). */
    private String foyda(String[] f) {
        LocalDateTime from = from(f), to = to(f);
        Map<String, double[]> lines = new LinkedHashMap<>();
        for (Store.Order o : store.orders) {
            if (!o.dokonId.equals(f[2]) || !in(o.vaqti, from, to)) {
                continue;
            }
            Map<String, String> shop = Store.find(store.shops, "kontr_id", o.dokonId);
            if (!f[4].isEmpty() && (shop == null || !f[4].equals(shop.get("region_id")))) {
                continue;
            }
            for (Store.Item i : o.items) {
                String valyuta = i.inVal() ? "1" : "0";
                if ((!f[3].isEmpty() && !f[3].equals(i.tovarId)) || (!f[5].equals("2") && !f[5].equals(valyuta))) {
                    continue;
                }
                Map<String, String> product = Store.find(store.goods, "tovar_id", i.tovarId);
                double tannarx = product == null ? 0 : Store.num(product.get(i.inVal() ? "tannarx_val" : "tannarx_som"));
                double[] l = lines.computeIfAbsent(i.tovarId + "\t" + valyuta, k -> new double[3]);
                l[0] += o.sign() * i.soni;
                l[1] += o.sign() * (i.inVal() ? i.summaVal : i.summaSom);
                l[2] += o.sign() * i.soni * tannarx;
            }
        }
        StringBuilder t = new StringBuilder(head("Маҳсулот", "Валюта", "Сони", "Савдо", "Таннарх", "Фойда"));
        double[][] sum = new double[2][3];
        List<String> keys = new ArrayList<>(lines.keySet());
        keys.sort(Comparator.comparing(k -> store.productName(k.split("\t")[0])));
        for (String k : keys) {
            String[] key = k.split("\t");
            double[] l = lines.get(k);
            int c = Integer.parseInt(key[1]);
            for (int i = 0; i < 3; i++) {
                sum[c][i] += l[i];
            }
            t.append(row(esc(store.productName(key[0])), c == 0 ? "сўм" : "$", Store.plain(l[0]), money(l[1]), money(l[2]), money(l[1] - l[2])));
        }
        for (int c = 0; c < 2; c++) {
            if (!f[5].equals(String.valueOf(1 - c))) {
                t.append(total("Жами", c == 0 ? "сўм" : "$", "", money(sum[c][1]), money(sum[c][2]), money(sum[c][1] - sum[c][2])));
            }
        }
        String sub = "Дўкон: " + esc(store.shopName(f[2]))
                + (f[3].isEmpty() ? "" : "<br>Маҳсулот: " + esc(store.productName(f[3])))
                + (f[4].isEmpty() ? "" : "<br>Ҳудуд: " + esc(Store.find(store.regions, "region_id", f[4]).get("region_nomi")))
                + "<br>" + period(f);
        return page("Фойда", sub, t);
    }

    /** Stock per product at the start and the end of the range, with what was sold and returned in it. */
    private String ostatka(String[] f) {
        LocalDateTime from = from(f), to = to(f);
        List<Map<String, String>> products = new ArrayList<>(store.goods);
        products.sort(Comparator.comparing(p -> p.get("nomi")));
        StringBuilder t = new StringBuilder(head("Маҳсулот", "Бошланғич қолдиқ", "Сотилди", "Қайтарилди", "Охирги қолдиқ"));
        for (Map<String, String> p : products) {
            String id = p.get("tovar_id");
            double sotildi = 0, qaytarildi = 0;
            for (Store.Order o : store.orders) {
                if (in(o.vaqti, from, to) && (f[2].isEmpty() || o.dokonId.equals(f[2]))) {
                    for (Store.Item i : o.items) {
                        if (i.tovarId.equals(id)) {
                            if (o.qaytarish) {
                                qaytarildi += i.soni;
                            } else {
                                sotildi += i.soni;
                            }
                        }
                    }
                }
            }
            t.append(row(esc(p.get("nomi")), Store.plain(store.stock(id, from)), Store.plain(sotildi),
                    Store.plain(qaytarildi), Store.plain(store.stock(id, to))));
        }
        String sub = (f[2].isEmpty() ? "Барча дўконлар" : "Сотилди ва қайтарилди: " + esc(store.shopName(f[2]))
                + "<br>Қолдиқлар: омбор бўйича") + "<br>" + period(f);
        return page("Қолдиқ", sub, t);
    }

    // ---------------------------------------------------------------- helpers

    private String orderShop(Store.Order o) {
        if (o.dokonId.isEmpty()) {
            return "Нақд савдо";
        }
        return o.dokonId.equals("0") ? o.yangiNomi + " (янги)" : store.shopName(o.dokonId);
    }

    private static LocalDateTime from(String[] f) {
        return Store.day(f[0]).atStartOfDay();
    }

    private static LocalDateTime to(String[] f) {
        return Store.day(f[1]).plusDays(1).atStartOfDay();
    }

    private static boolean in(LocalDateTime t, LocalDateTime from, LocalDateTime to) {
        return !t.isBefore(from) && t.isBefore(to);
    }

    private static String period(String[] f) {
        return "Давр: " + f[0] + " – " + f[1];
    }

    /** Grouped by thousands with spaces, up to two decimals: "1 250 000", "-35.5". */
    private static String money(double d) {
        String s = Store.plain(d);
        int start = s.startsWith("-") ? 1 : 0;
        int end = s.contains(".") ? s.indexOf('.') : s.length();
        StringBuilder b = new StringBuilder(s);
        for (int i = end - 3; i > start; i -= 3) {
            b.insert(i, ' ');
        }
        return b.toString();
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private static String head(String... cells) {
        StringBuilder b = new StringBuilder("<tr>");
        for (String c : cells) {
            b.append("<th>").append(c).append("</th>");
        }
        return b.append("</tr>").toString();
    }

    private static String row(String... cells) {
        StringBuilder b = new StringBuilder("<tr>");
        for (String c : cells) {
            b.append(c.matches("-?[0-9][0-9 ]*(\\.[0-9]+)?") ? "<td class=n>" : "<td>").append(c).append("</td>");
        }
        return b.append("</tr>").toString();
    }

    private static String total(String... cells) {
        return row(cells).replaceFirst("<tr>", "<tr class=t>");
    }

    /** The app turns backticks into double quotes and drops backslashes, so neither is used here. */
    private static String page(String title, String sub, CharSequence table) {
        return "<html><head><meta charset=utf-8><style>"
                + "body{font-family:sans-serif;font-size:13px;margin:8px}h3{margin:4px 0}"
                + "table{border-collapse:collapse;width:100%;margin-top:8px}"
                + "th,td{border:1px solid #999;padding:3px 4px}th{background:#dde}"
                + "td.n{text-align:right;white-space:nowrap}tr.t td{font-weight:bold;background:#eee}"
                + "</style></head><body><h3>" + title + "</h3><div>" + sub + "</div><table>" + table
                + "</table><p style=color:#777>Сервер вақти: " + LocalDateTime.now().format(Store.DAY_TIME)
                + "</p></body></html>";
    }
}
