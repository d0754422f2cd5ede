// Stand-in for the app's PHP server: its data tables, what it has received, and the balances
// computed from both.
package stubserver;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

final class Store {
    static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("dd.MM.yyyy");
    static final DateTimeFormatter DAY_TIME = DateTimeFormatter.ofPattern("dd.MM.yyyy HH:mm:ss");
    static final DateTimeFormatter TIME_DAY = DateTimeFormatter.ofPattern("HH:mm:ss dd.MM.yyyy");

    final List<Map<String, String>> agents, regions, shops, groups, goods;
    final Properties settings = new Properties();
    final List<Order> orders = new ArrayList<>();
    final List<Payment> payments = new ArrayList<>();
    final List<String[]> requests = new ArrayList<>();
    private final File received;
    private int lastOrderNumber;

    static final class Item {
        String tovarId, turi, narxTuri, blokTuri;
        double soni, narxi, summaSom, summaVal;

        boolean inVal() {
            return summaVal != 0;
        }
    }

    static final class Order {
        String postAgentId, zakazId, zakazRaqam;
        String agentId, dokonId, savdoTuri, valTuri, kurs;
        LocalDateTime vaqti;
        boolean qaytarish, naqdga;
        double tolovSom, tolovVal, tolovPlastik;
        final List<Item> items = new ArrayList<>();
        String yangiNomi, yangiTelefon, yangiManzil, yangiIzox, latitude, longitude;

        double totalSom() {
            return items.stream().mapToDouble(i -> i.summaSom).sum();
        }

        double totalVal() {
            return items.stream().mapToDouble(i -> i.summaVal).sum();
        }

        double paidSom() {
            return naqdga ? totalSom() : tolovSom + tolovPlastik;
        }

        double paidVal() {
            return naqdga ? totalVal() : tolovVal;
        }

        /** Sign of the order's effect on the shop's debt and on the stock: a return undoes a sale. */
        int sign() {
            return qaytarish ? -1 : 1;
        }

        /** Type-2 agents send agent id 0 and themselves as the shop. */
        String agent() {
            return agentId.equals("0") ? dokonId : agentId;
        }
    }

    static final class Payment {
        String agentId, dokonId, tur, kurs, izox;
        double summa;
        LocalDateTime vaqti;

        boolean inSom() {
            return tur.equals("0") || tur.equals("2");
        }
    }

    Store(File data, File received) throws IOException {
        agents = readTsv(new File(data, "agents.tsv"));
        regions = readTsv(new File(data, "regions.tsv"));
        shops = readTsv(new File(data, "shops.tsv"));
        groups = readTsv(new File(data, "groups.tsv"));
        goods = readTsv(new File(data, "goods.tsv"));
        try (BufferedReader r = Files.newBufferedReader(new File(data, "settings.properties").toPath(), StandardCharsets.UTF_8)) {
            settings.load(r);
        }
        this.received = received;
        received.mkdirs();
        for (String[] f : readLog("in_buy.tsv")) {
            orders.addAll(parseOrders(f[0], f[2]));
        }
        for (String[] f : readLog("in_tlv.tsv")) {
            payments.addAll(parsePayments(f[2]));
        }
        requests.addAll(readLog("in_savl.tsv"));
        File z = new File(received, "z_raqam.txt");
        if (z.exists()) {
            lastOrderNumber = Integer.parseInt(Files.readString(z.toPath()).trim());
        }
        for (Order o : orders) {
            if (o.zakazId.matches("\\d+")) {
                lastOrderNumber = Math.max(lastOrderNumber, Integer.parseInt(o.zakazId));
            }
        }
    }

    // ---------------------------------------------------------------- data files

    /** '#' lines are comments, the first other line names the columns, blank lines are skipped. */
    static List<Map<String, String>> readTsv(File file) throws IOException {
        List<Map<String, String>> rows = new ArrayList<>();
        String[] header = null;
        for (String line : Files.readAllLines(file.toPath(), StandardCharsets.UTF_8)) {
            if (line.startsWith("#") || line.isBlank()) {
                continue;
            }
            String[] cells = line.split("\t", -1);
            if (header == null) {
                header = cells;
                continue;
            }
            Map<String, String> row = new LinkedHashMap<>();
            for (int i = 0; i < header.length; i++) {
                row.put(header[i], i < cells.length ? cells[i] : "");
            }
            rows.add(row);
        }
        return rows;
    }

    static Map<String, String> find(List<Map<String, String>> rows, String key, String value) {
        for (Map<String, String> row : rows) {
            if (value.equals(row.get(key))) {
                return row;
            }
        }
        return null;
    }

    Map<String, String> login(String tel, String parol) {
        for (Map<String, String> a : agents) {
            if (a.get("telefon").equals(tel) && a.get("parol").equals(parol)) {
                return a;
            }
        }
        return null;
    }

    String shopName(String dokonId) {
        Map<String, String> shop = find(shops, "kontr_id", dokonId);
        if (shop != null) {
            return shop.get("kontr_nomi");
        }
        Map<String, String> agent = find(agents, "agent_id", dokonId);
        return agent != null ? agent.get("fio") : "#" + dokonId;
    }

    String productName(String tovarId) {
        Map<String, String> product = find(goods, "tovar_id", tovarId);
        return product != null ? product.get("nomi") : "#" + tovarId;
    }

    // ---------------------------------------------------------------- balances

    /** {som, val}: the data's debt, plus orders less what was paid with them, less payments. */
    double[] debt(String dokonId, LocalDateTime until) {
        Map<String, String> shop = find(shops, "kontr_id", dokonId);
        double som = shop != null ? num(shop.get("qarzi_som")) : 0;
        double val = shop != null ? num(shop.get("qarzi_val")) : 0;
        for (Order o : orders) {
            if (o.dokonId.equals(dokonId) && (until == null || o.vaqti.isBefore(until))) {
                som += o.sign() * (o.totalSom() - o.paidSom());
                val += o.sign() * (o.totalVal() - o.paidVal());
            }
        }
        for (Payment p : payments) {
            if (p.dokonId.equals(dokonId) && (until == null || p.vaqti.isBefore(until))) {
                if (p.inSom()) {
                    som -= p.summa;
                } else {
                    val -= p.summa;
                }
            }
        }
        return new double[]{som, val};
    }

    /** The data's stock less what the orders sold, plus what they returned. */
    double stock(String tovarId, LocalDateTime until) {
        Map<String, String> product = find(goods, "tovar_id", tovarId);
        double qoldiq = product != null ? num(product.get("qoldiq")) : 0;
        for (Order o : orders) {
            if (until == null || o.vaqti.isBefore(until)) {
                for (Item i : o.items) {
                    if (i.tovarId.equals(tovarId)) {
                        qoldiq -= o.sign() * i.soni;
                    }
                }
            }
        }
        return qoldiq;
    }

    synchronized int nextOrderNumber() throws IOException {
        lastOrderNumber++;
        Files.writeString(new File(received, "z_raqam.txt").toPath(), lastOrderNumber + "\n");
        return lastOrderNumber;
    }

    // ---------------------------------------------------------------- received texts

    /**
     * zakaz_txt holds records "zakaz_id^zakaz_raqam ^order#", each order being
     * "header~item@item@...~new shop", as Dialog_tolov.insert_jonatishga and the two
     * Jonatish_data tasks build them. Throws on anything that does not fit.
     */
    static List<Order> parseOrders(String postAgentId, String zakazTxt) {
        List<Order> list = new ArrayList<>();
        for (String record : zakazTxt.split("#")) {
            if (record.isEmpty()) {
                continue;
            }
            int a = record.indexOf('^');
            int b = record.indexOf('^', a + 1);
            if (a < 0 || b < 0) {
                throw new IllegalArgumentException("record without id and number: " + record);
            }
            Order o = new Order();
            o.postAgentId = postAgentId;
            o.zakazId = record.substring(0, a).trim();
            o.zakazRaqam = record.substring(a + 1, b).trim();
            String[] parts = record.substring(b + 1).split("~", -1);
            if (parts.length != 3) {
                throw new IllegalArgumentException("order is not header~items~shop: " + record);
            }
            String[] h = parts[0].split("\\^", -1);
            if (h.length != 11) {
                throw new IllegalArgumentException("header needs 11 fields: " + parts[0]);
            }
            o.agentId = h[0];
            o.dokonId = h[1];
            o.vaqti = LocalDateTime.parse(h[2], DAY_TIME);
            o.savdoTuri = h[3];
            o.valTuri = h[4];
            o.kurs = h[5];
            o.qaytarish = h[6].equals("2");
            o.naqdga = h[7].equals("1");
            o.tolovSom = num(h[8]);
            o.tolovVal = num(h[9]);
            o.tolovPlastik = num(h[10]);
            for (String line : parts[1].split("@")) {
                if (line.isEmpty()) {
                    continue;
                }
                String[] f = line.split("\\^", -1);
                if (f.length != 8 || f[0].isEmpty()) {
                    throw new IllegalArgumentException("item needs 8 fields: " + line);
                }
                Item i = new Item();
                i.tovarId = f[0];
                i.soni = num(f[1]);
                i.narxi = num(f[2]);
                i.turi = f[3];
                i.summaSom = num(f[4]);
                i.summaVal = num(f[5]);
                i.narxTuri = f[6];
                i.blokTuri = f[7];
                o.items.add(i);
            }
            if (o.items.isEmpty()) {
                throw new IllegalArgumentException("order without items: " + record);
            }
            String[] s = parts[2].split("\\^", -1);
            if (s.length < 6) {
                throw new IllegalArgumentException("new-shop part needs 6 fields: " + parts[2]);
            }
            o.yangiNomi = s[0];
            o.yangiTelefon = s[1];
            o.yangiManzil = s[2];
            o.yangiIzox = s[3];
            o.latitude = s[4];
            o.longitude = s[5];
            list.add(o);
        }
        if (list.isEmpty()) {
            throw new IllegalArgumentException("no orders");
        }
        return list;
    }

    /**
     * tolov_txt holds records "agent_id^dokon_id^summa^tur^vaqti^kurs^izox~" as
     * MainMenuFragment.Jonatish_data builds them from tb_tolov. Throws on anything that does not
     * fit.
     */
    static List<Payment> parsePayments(String tolovTxt) {
        List<Payment> list = new ArrayList<>();
        for (String record : tolovTxt.split("~")) {
            if (record.isEmpty()) {
                continue;
            }
            String[] f = record.split("\\^", 7);
            if (f.length != 7 || f[1].isEmpty() || !f[3].matches("[0-3]")) {
                throw new IllegalArgumentException("payment needs 7 fields and a type 0-3: " + record);
            }
            Payment p = new Payment();
            p.agentId = f[0];
            p.dokonId = f[1];
            p.summa = num(f[2]);
            p.tur = f[3];
            p.vaqti = LocalDateTime.parse(f[4], DAY_TIME);
            p.kurs = f[5];
            p.izox = f[6];
            list.add(p);
        }
        if (list.isEmpty()) {
            throw new IllegalArgumentException("no payments");
        }
        return list;
    }

    synchronized void addOrders(String agentId, String kontrId, String zakazTxt, String vaqti, String zakazRaqam,
                                String zakazInt) throws IOException {
        List<Order> parsed = parseOrders(agentId, zakazTxt);
        appendLog("in_buy.tsv", "one in_buy.php post a line: agent_id, kontr_id, zakaz_txt, vaqti, zakaz_raqam, zakaz_int",
                agentId, kontrId, zakazTxt, vaqti, zakazRaqam, zakazInt);
        orders.addAll(parsed);
    }

    synchronized void addPayments(String agentId, String regionId, String tolovTxt) throws IOException {
        List<Payment> parsed = parsePayments(tolovTxt);
        appendLog("in_tlv.tsv", "one in_tlv.php post a line: agent_id, region_id, tolov_txt", agentId, regionId, tolovTxt);
        payments.addAll(parsed);
    }

    synchronized int addRequest(String userId, String turi, String izox) throws IOException {
        appendLog("in_savl.tsv", "one in_savl.php request a line, its id is its place (from 1): user_id, sorov_turi, sorov_izox",
                userId, turi, izox);
        requests.add(new String[]{userId, turi, izox});
        return requests.size();
    }

    private void appendLog(String name, String what, String... fields) throws IOException {
        File file = new File(received, name);
        boolean fresh = !file.exists();
        try (Writer w = new OutputStreamWriter(new FileOutputStream(file, true), StandardCharsets.UTF_8)) {
            if (fresh) {
                w.write("# Received by the stand-in for the app's PHP server; " + what + " (\\t \\n \\\\ escaped)\n");
            }
            StringBuilder line = new StringBuilder();
            for (String f : fields) {
                if (line.length() > 0) {
                    line.append('\t');
                }
                line.append(f.replace("\\", "\\\\").replace("\t", "\\t").replace("\r", "\\r").replace("\n", "\\n"));
            }
            w.write(line.append('\n').toString());
        }
    }

    private List<String[]> readLog(String name) throws IOException {
        List<String[]> lines = new ArrayList<>();
        File file = new File(received, name);
        if (!file.exists()) {
            return lines;
        }
        try (BufferedReader r = new BufferedReader(new InputStreamReader(Files.newInputStream(file.toPath()), StandardCharsets.UTF_8))) {
            for (String line; (line = r.readLine()) != null; ) {
                if (line.startsWith("#") || line.isEmpty()) {
                    continue;
                }
                String[] f = line.split("\t", -1);
                for (int i = 0; i < f.length; i++) {
                    f[i] = unescape(f[i]);
                }
                lines.add(f);
            }
        }
        return lines;
    }

    private static String unescape(String s) {
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '\\' && i + 1 < s.length()) {
                char n = s.charAt(++i);
                out.append(n == 't' ? '\t' : n == 'n' ? '\n' : n == 'r' ? '\r' : n);
            } else {
                out.append(c);
            }
        }
        return out.toString();
    }

    // ---------------------------------------------------------------- numbers and dates

    /**
     * Amounts arrive as the app's fields show them: grouped with spaces, and with a comma for the
     * decimals where the device's locale formats so. An empty field is 0.
     */
    static double num(String s) {
        String t = s.replace(" ", "").replace("\u00a0", "").replace(',', '.');
        return t.isEmpty() ? 0 : Double.parseDouble(t);
    }

    /** Plain number for the app to parse: "1250000", "35.5". */
    static String plain(double d) {
        BigDecimal b = BigDecimal.valueOf(d).setScale(2, RoundingMode.HALF_UP).stripTrailingZeros();
        return b.signum() == 0 ? "0" : b.toPlainString();
    }

    static LocalDate day(String s) {
        return LocalDate.parse(s.trim(), DAY);
    }
}
