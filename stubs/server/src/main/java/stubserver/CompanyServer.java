/*
 * Stand-in for the company server, which can't be had. Answers the app's HTTP calls from its own
 * in-memory H2 database (MODE=Oracle), seeded at start; every answer is computed by SQL.
 * CompanyServer.start(port) (0 = any free port) binds 127.0.0.1; each instance has its own
 * database and upload directory. main: java stubserver.CompanyServer [port, default 8080].
 *
 * Endpoints
 *   POST /common/direct.jsp  form body (only '%' and '+' escaped by the client; split on '&' only)
 *     query=title                        -> "@" + sys_config 'app_name'
 *     method=param&query=query/G/ID.sql  -> text of resource param/G/ID.txt, or empty
 *     query=<path>.sql                   -> runs that query file (below)
 *     query=<raw SQL>                    -> the client's SQL, statements split on ";|", one
 *                                           transaction, empty reply on success
 *   POST /device.jsp (member, device, phone, address) -> table device
 *   POST /Upload (multipart: importFile, dirs) -> uploadDir()/<dirs>/<filename>, table uploaded_file
 *   GET  /main.png -> resource main.png;  GET /download/<file_name> -> app_update.content, from byte N when the
 *        request has "Old-Content-Length: N"
 *
 * Resources under stubserver/ on the class path
 *   seed/{common,item,order,purchase,inventory,sales,etc}.sql  run at start in that order, if present
 *   <path>.sql at the path the client sends (common/login.sql, query/order/order_entry.sql, ...)
 *   param/G/ID.txt  the raw method=param reply (Serial Form text); lines starting with '#' are left out
 *
 * Query files
 *   - Statements separated by ';' (outside quotes and comments), all in one transaction.
 *   - :name binds the posted field "name" as a VARCHAR (CAST(? AS VARCHAR)). Empty or missing is
 *     NULL (Oracle mode also reads '' as NULL): test with ":x is null" or nvl(:x, ...).
 *     H2 pitfall: a WITH entry that reads another WITH entry loses the bound values; use derived
 *     tables (select ... from (select :x as x from dual) p) instead.
 *   - Reply = the last result set: records split by \036, fields by \034: [header,] column names
 *     (lower case), two empty records, one record per row. NULL -> "", numbers without trailing
 *     zeros (3.0 -> 3), DATE/TIMESTAMP -> yyyy-MM-dd[ HH:mm:ss]. No result set -> empty reply
 *     (the client reads that as success).
 *   - "-- header: row_height:30|itm_name__s120:품명|ord_qty__n60:수량" (comment line, anywhere; '|'
 *     stands for \034; several header lines are joined) adds the list header record
 *     "//row_height:30\034itm_name__s120:품명...". An entry without ':' gets one.
 *   - "-- reply: output" answers [{code:1,msg:"OK",output:["v1",...],cnt:n}] from the first column.
 *   - A result set whose first column is err_msg with a non-empty first value stops the run: all is
 *     rolled back and the reply is [{code:0,msg:"<value>"}]. SQL errors give the same form.
 *   - Repeated keys (multi-row saves): a row runs from one occurrence of the first repeated key to
 *     the next; fields occurring once are shared by all rows. A statement that binds a repeated key
 *     runs once per row holding all its repeated-key binds (once with the shared fields if none
 *     does); any other statement runs once. Raw SQL is handled the same way.
 */
package stubserver;

import java.io.*;
import java.math.BigDecimal;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.*;
import java.text.SimpleDateFormat;
import java.util.*;
import java.util.concurrent.*;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.*;

public class CompanyServer {
    static final String[] SEEDS = {"common", "item", "order", "purchase", "inventory", "sales", "etc"};
    static final String FS = "\034", RS = "\036";
    static final AtomicInteger COUNT = new AtomicInteger();
    static final Pattern META = Pattern.compile("(?m)^\\s*--\\s*(header|reply)\\s*:(.*)$");
    static final Pattern BIND = Pattern.compile("(?<!:):([A-Za-z_][A-Za-z0-9_]*)");

    private final String url = "jdbc:h2:mem:company" + COUNT.incrementAndGet() + "_" + System.nanoTime() + ";MODE=Oracle;DB_CLOSE_DELAY=-1";
    private final Connection keeper;
    private final ServerSocket server;
    private final ExecutorService pool = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "company-server");
        t.setDaemon(true);
        return t;
    });
    private final File uploads;
    private final byte[] logo;
    boolean verbose;

    private CompanyServer(int port) throws Exception {
        keeper = open();
        try (Statement st = keeper.createStatement()) {
            st.execute("create alias RF_DL_ImportDetail_Prc02 for \"stubserver.CompanyServer.importDetail\"");
            for (String name : SEEDS) {
                String text = resource("seed/" + name + ".sql");
                if (text != null) for (String sql : split(text)) {
                    try {
                        st.execute(sql);
                    } catch (SQLException e) {
                        throw new SQLException("seed/" + name + ".sql: " + e.getMessage(), e);
                    }
                }
            }
        }
        uploads = Files.createTempDirectory("company-upload").toFile();
        try (InputStream in = CompanyServer.class.getResourceAsStream("/stubserver/main.png")) {
            logo = in.readAllBytes();
        }
        server = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
        pool.execute(this::acceptLoop);
    }

    public static CompanyServer start(int port) throws Exception {
        return new CompanyServer(port);
    }

    public int getPort() { return server.getLocalPort(); }

    public Connection connection() { return keeper; }

    public File uploadDir() { return uploads; }

    public void stop() {
        try {
            server.close();
        } catch (IOException ignored) {
        }
        pool.shutdownNow();
        try (Statement st = keeper.createStatement()) {
            st.execute("SHUTDOWN");
        } catch (SQLException ignored) {
        }
    }

    public static void main(String[] args) throws Exception {
        CompanyServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        s.verbose = true;
        System.out.println("Company server stand-in at http://127.0.0.1:" + s.getPort() + "/ (uploads in " + s.uploads + ")");
        Thread.currentThread().join();
    }

    Connection open() throws SQLException {
        return new org.h2.Driver().connect(url, new Properties());
    }

    static String resource(String path) throws IOException {
        if (path.contains("..") || !path.matches("[A-Za-z0-9_./-]+")) return null;
        try (InputStream in = CompanyServer.class.getResourceAsStream("/stubserver/" + path)) {
            return in == null ? null : new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    // ---------------------------------------------------------------- HTTP

    void acceptLoop() {
        while (!server.isClosed()) {
            try {
                Socket s = server.accept();
                pool.execute(() -> handle(s));
            } catch (Exception ignored) {
            }
        }
    }

    void handle(Socket s) {
        try (s) {
            s.setSoTimeout(30000);
            InputStream in = new BufferedInputStream(s.getInputStream());
            ByteArrayOutputStream hb = new ByteArrayOutputStream();
            for (int c, nl = 0; (c = in.read()) >= 0 && hb.size() < 65536; ) {   // head ends at a blank line
                if (c == '\n' && ++nl == 2) break;
                if (c != '\n' && c != '\r') nl = 0;
                hb.write(c);
            }
            String[] lines = hb.toString(StandardCharsets.UTF_8).trim().split("\r?\n");
            String[] rl = lines[0].split(" ");
            if (rl.length < 2) return;
            Map<String, String> h = new HashMap<>();
            for (String l : lines) {
                int c = l.indexOf(':');
                if (c > 0) h.put(l.substring(0, c).trim().toLowerCase(Locale.ROOT), l.substring(c + 1).trim());
            }
            byte[] body = in.readNBytes((int) Math.max(num(h.get("content-length")), 0));
            String path = rl[1], qs = "";
            if (path.indexOf('?') >= 0) {
                qs = path.substring(path.indexOf('?') + 1);
                path = path.substring(0, path.indexOf('?'));
            }
            int status = 200;
            String type = "text/plain; charset=UTF-8";
            byte[] out;
            try {
                String form = new String(body, StandardCharsets.UTF_8) + "&" + qs;
                if (path.equals("/common/direct.jsp")) out = utf8(direct(new Form(form)));
                else if (path.equals("/device.jsp")) out = utf8(device(new Form(form)));
                else if (path.equals("/Upload")) out = utf8(upload(h.getOrDefault("content-type", ""), body));
                else if (path.equals("/main.png")) {
                    type = "image/png";
                    out = logo;
                } else if (path.startsWith("/download/") && (out = download(URLDecoder.decode(path.substring(10), StandardCharsets.UTF_8))) != null) {
                    type = "application/octet-stream";
                    // resumes a partial file; a whole or unknown one gets the whole file again
                    int from = (int) num(h.get("old-content-length"));
                    if (from <= 0 || from >= out.length) from = 0;
                    else status = 206;
                    out = Arrays.copyOfRange(out, from, out.length);
                } else {
                    status = 404;   // empty: Cmf.download would save any body as the file
                    out = new byte[0];
                }
            } catch (Exception e) {
                out = utf8(error(e));
            }
            if (verbose) System.out.println(rl[0] + " " + path + " -> " + status + ", " + out.length + " bytes");
            ByteArrayOutputStream reply = new ByteArrayOutputStream();
            reply.write(("HTTP/1.1 " + status + (status == 200 ? " OK" : status == 206 ? " Partial Content" : " Not Found")
                    + "\r\nContent-Type: " + type + "\r\nContent-Length: " + out.length + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
            reply.write(out);
            s.getOutputStream().write(reply.toByteArray());
            s.getOutputStream().flush();
        } catch (Exception ignored) {
        }
    }

    static byte[] utf8(String s) { return s.getBytes(StandardCharsets.UTF_8); }

    static long num(String s) {
        try {
            return s == null ? 0 : Long.parseLong(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    // ---------------------------------------------------------------- direct.jsp

    String direct(Form f) throws Exception {
        String query = f.first("query") == null ? "" : f.first("query").trim();
        if (query.isEmpty()) return error("query is missing");
        if ("param".equals(f.first("method"))) {
            String t = resource("param/" + query.replaceFirst("^query/", "").replaceFirst("\\.sql$", "") + ".txt");
            return t == null ? "" : t.replaceAll("(?m)^#.*\n", "");   // '#' lines are the file's own comments
        }
        if (query.equals("title")) {
            try (Connection c = open(); Statement st = c.createStatement();
                 ResultSet rs = st.executeQuery("select cfg_value from sys_config where cfg_id = 'app_name'")) {
                return "@" + (rs.next() ? rs.getString(1) : "");
            }
        }
        if (!query.endsWith(".sql") || query.contains(" ")) {
            List<String> stmts = new ArrayList<>();
            for (String s : query.split(";\\|")) add(stmts, s);
            return run(stmts, f, null, false, true);
        }
        String text = resource(query);
        if (text == null) return error("query file not found: " + query);
        List<String> header = new ArrayList<>();
        boolean output = false;
        Matcher m = META.matcher(text);
        while (m.find()) {
            if (m.group(1).equals("header")) header.add(m.group(2).trim());
            else output |= m.group(2).trim().equalsIgnoreCase("output");
        }
        return run(split(text), f, header.isEmpty() ? null : String.join("|", header), output, false);
    }

    String run(List<String> stmts, Form f, String header, boolean output, boolean raw) throws SQLException {
        try (Connection c = open()) {
            c.setAutoCommit(false);
            try {
                Table last = null;
                for (String stmt : stmts) {
                    List<String> names = new ArrayList<>();
                    String sql = bind(stmt, names);
                    try (PreparedStatement ps = c.prepareStatement(sql)) {
                        for (Map<String, String> row : f.rowsFor(names)) {
                            for (int i = 0; i < names.size(); i++) {
                                String v = row.get(names.get(i));
                                ps.setString(i + 1, v == null || v.isEmpty() ? null : v);
                            }
                            if (!ps.execute()) continue;
                            last = new Table(ps.getResultSet());
                            if (last.names.get(0).equals("err_msg") && !last.rows.isEmpty() && !last.rows.get(0).get(0).isEmpty()) {
                                c.rollback();
                                return error(last.rows.get(0).get(0));
                            }
                        }
                    }
                }
                c.commit();
                return raw || last == null ? "" : output ? last.output() : last.format(header);
            } catch (SQLException e) {
                c.rollback();
                return error(e);
            }
        }
    }

    static String error(Object e) {
        String m = e instanceof Throwable ? String.valueOf(((Throwable) e).getMessage()) : String.valueOf(e);
        if (m.indexOf("; SQL statement:") > 0) m = m.substring(0, m.indexOf("; SQL statement:"));
        return "[{code:0,msg:\"" + m.replace('"', '\'').replaceAll("[\\r\\n\\x1c\\x1e]+", " ").trim() + "\"}]";
    }

    /** Splits a query or seed file on ';' outside quotes and comments. */
    static List<String> split(String text) {
        List<String> out = new ArrayList<>();
        int from = 0;
        for (int i = 0; i < text.length(); i++) {
            int end = skip(text, i);
            if (end > i) i = end - 1;
            else if (text.charAt(i) == ';') {
                add(out, text.substring(from, i));
                from = i + 1;
            }
        }
        add(out, text.substring(from));
        return out;
    }

    static void add(List<String> out, String s) {
        s = s.trim().replaceAll("[;\\s]+$", "");
        if (!s.replaceAll("(?m)--.*$", "").trim().isEmpty()) out.add(s);
    }

    /** End of the quoted string, quoted name or comment starting at i; i when none starts there. */
    static int skip(String t, int i) {
        char ch = t.charAt(i);
        if (ch == '\'' || ch == '"') {
            int j = t.indexOf(ch, i + 1);
            while (j > 0 && j + 1 < t.length() && t.charAt(j + 1) == ch) j = t.indexOf(ch, j + 2);
            return j < 0 ? t.length() : j + 1;
        }
        if (t.startsWith("--", i)) return t.indexOf('\n', i) < 0 ? t.length() : t.indexOf('\n', i);
        if (t.startsWith("/*", i)) return t.indexOf("*/", i + 2) < 0 ? t.length() : t.indexOf("*/", i + 2) + 2;
        return i;
    }

    /** Replaces each :name with a VARCHAR parameter and lists the names in order. */
    static String bind(String sql, List<String> names) {
        StringBuilder out = new StringBuilder();
        Matcher m = BIND.matcher(sql);
        int from = 0;
        for (int i = 0; i < sql.length(); i++) {
            int end = skip(sql, i);
            if (end > i) i = end - 1;
            else if (sql.charAt(i) == ':' && m.find(i) && m.start() == i) {
                out.append(sql, from, i).append("CAST(? AS VARCHAR)");
                names.add(m.group(1));
                from = m.end();
                i = from - 1;
            }
        }
        return out.append(sql.substring(from)).toString();
    }

    /** The posted fields in order, grouped into rows where keys repeat. */
    static final class Form {
        final List<String[]> pairs = new ArrayList<>();
        final Map<String, Integer> count = new HashMap<>();
        final Map<String, String> shared = new HashMap<>();
        final List<Map<String, String>> rows = new ArrayList<>();

        Form(String body) {
            for (String p : body.split("&")) {
                int e = p.indexOf('=');
                String k = dec(e < 0 ? p : p.substring(0, e));
                if (k.isEmpty()) continue;
                pairs.add(new String[]{k, e < 0 ? "" : dec(p.substring(e + 1))});
                count.merge(k, 1, Integer::sum);
            }
            String first = null;
            for (String[] p : pairs) {
                if (count.get(p[0]) == 1) shared.put(p[0], p[1]);
                else {
                    if (first == null) first = p[0];
                    if (p[0].equals(first)) rows.add(new HashMap<>());
                    rows.get(rows.size() - 1).put(p[0], p[1]);
                }
            }
        }

        static String dec(String s) {
            try {
                return URLDecoder.decode(s, StandardCharsets.UTF_8);
            } catch (IllegalArgumentException e) {
                return s;
            }
        }

        String first(String key) {
            for (String[] p : pairs) if (p[0].equals(key)) return p[1];
            return null;
        }

        /** The field maps a statement with these bind names runs with, one per run. */
        List<Map<String, String>> rowsFor(List<String> names) {
            List<String> rep = new ArrayList<>();
            for (String n : names) if (count.getOrDefault(n, 0) > 1) rep.add(n);
            List<Map<String, String>> out = new ArrayList<>();
            if (!rep.isEmpty()) for (Map<String, String> row : rows) {
                if (!row.keySet().containsAll(rep)) continue;
                Map<String, String> m = new HashMap<>(shared);
                m.putAll(row);
                out.add(m);
            }
            if (out.isEmpty()) out.add(shared);
            return out;
        }
    }

    /** A result set read into strings. */
    static final class Table {
        final List<String> names = new ArrayList<>();
        final List<List<String>> rows = new ArrayList<>();

        Table(ResultSet rs) throws SQLException {
            int n = rs.getMetaData().getColumnCount();
            for (int i = 1; i <= n; i++) names.add(clean(rs.getMetaData().getColumnLabel(i).toLowerCase(Locale.ROOT)));
            while (rs.next()) {
                List<String> row = new ArrayList<>();
                for (int i = 1; i <= n; i++) row.add(clean(text(rs.getObject(i))));
                rows.add(row);
            }
        }

        String format(String header) {
            StringBuilder sb = new StringBuilder();
            if (header != null) {
                StringJoiner h = new StringJoiner(FS, "//", RS);
                for (String e : header.split("\\|")) if (!e.trim().isEmpty()) h.add(e.contains(":") ? e.trim() : e.trim() + ":");
                sb.append(h);
            }
            sb.append(String.join(FS, names)).append(RS).append(RS);
            for (List<String> row : rows) sb.append(RS).append(String.join(FS, row));
            return sb.toString();
        }

        String output() {
            StringJoiner j = new StringJoiner(",", "[{code:1,msg:\"OK\",output:[", "],cnt:" + rows.size() + "}]");
            for (List<String> row : rows) j.add('"' + row.get(0).replace('"', '\'') + '"');
            return j.toString();
        }

        static String clean(String s) { return s.replace(FS, " ").replace(RS, " "); }

        static String text(Object o) throws SQLException {
            if (o == null || o instanceof Blob || o instanceof byte[]) return "";
            if (o instanceof BigDecimal) return ((BigDecimal) o).stripTrailingZeros().toPlainString();
            if ((o instanceof Double || o instanceof Float) && Double.isFinite(((Number) o).doubleValue()))
                return BigDecimal.valueOf(((Number) o).doubleValue()).stripTrailingZeros().toPlainString();
            if (o instanceof java.time.LocalDateTime) o = Timestamp.valueOf((java.time.LocalDateTime) o);
            if (o instanceof java.util.Date) return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(o).replace(" 00:00:00", "");
            if (o instanceof Clob) return ((Clob) o).getSubString(1, (int) ((Clob) o).length());
            return o.toString();
        }
    }

    // ---------------------------------------------------------------- other endpoints

    String device(Form f) throws SQLException {
        String dev = f.first("device");
        if (dev == null || dev.isEmpty()) return "";
        try (Connection c = open()) {
            exec(c, "merge into device (device_id, member, phone, address, reg_time) key (device_id) values (?, ?, ?, ?, systimestamp)",
                    dev, f.first("member"), f.first("phone"), f.first("address"));
        }
        return "";
    }

    String upload(String contentType, byte[] body) throws Exception {
        Matcher bm = Pattern.compile("boundary=\"?([^\";]+)").matcher(contentType);
        if (!bm.find()) return "no boundary";
        byte[] delim = ("\r\n--" + bm.group(1)).getBytes(StandardCharsets.ISO_8859_1);
        String dir = "", file = null;
        byte[] data = null;
        byte[] all = new byte[body.length + 2];   // a leading CRLF lets every delimiter be "\r\n--boundary"
        all[0] = '\r';
        all[1] = '\n';
        System.arraycopy(body, 0, all, 2, body.length);
        for (int pos = indexOf(all, delim, 0), next; pos >= 0; pos = next) {
            int start = pos + delim.length, he = indexOf(all, utf8("\r\n\r\n"), start);
            next = indexOf(all, delim, start);
            if (he < 0 || next < 0 || he > next) break;
            String ph = new String(all, start, he - start, StandardCharsets.UTF_8);
            byte[] content = Arrays.copyOfRange(all, he + 4, next);
            Matcher fm = Pattern.compile("filename=\"([^\"]*)\"").matcher(ph);
            if (fm.find()) {
                file = fm.group(1).replaceAll(".*[/\\\\]", "");
                data = content;
            } else if (ph.contains("name=\"dirs\"")) dir = new String(content, StandardCharsets.UTF_8).trim().replaceAll("[^A-Za-z0-9_-]", "_");
        }
        if (file == null || file.isEmpty() || file.matches("\\.+")) return "no file";
        File d = new File(uploads, dir);
        d.mkdirs();
        Files.write(new File(d, file).toPath(), data);
        try (Connection c = open()) {
            exec(c, "insert into uploaded_file (dir_name, file_name, file_size, upload_time) values (?, ?, ?, systimestamp)",
                    dir, file, String.valueOf(data.length));
        }
        return "OK";
    }

    static int indexOf(byte[] a, byte[] b, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= a.length - b.length; i++) {
            for (int j = 0; j < b.length; j++) if (a[i + j] != b[j]) continue outer;
            return i;
        }
        return -1;
    }

    byte[] download(String name) throws SQLException {
        try (Connection c = open(); PreparedStatement ps = c.prepareStatement("select content from app_update where file_name = ?")) {
            ps.setString(1, name);
            try (ResultSet rs = ps.executeQuery()) {
                return rs.next() ? rs.getBytes(1) : null;
            }
        }
    }

    // ---------------------------------------------------------------- stored procedure

    /**
     * RF_DL_ImportDetail_Prc02(device_id, supply_date, output), in the caller's transaction: moves
     * the PurchaseNonOrdered rows of that device and supply date (each filter applies when the
     * table has that column) into purchase_import, copying the columns both tables have.
     */
    public static int importDetail(Connection c, String deviceId, String supplyDate, String output) throws SQLException {
        Set<String> src = columns(c, "PURCHASENONORDERED"), dst = columns(c, "PURCHASE_IMPORT");
        if (src.isEmpty()) throw new SQLException("PurchaseNonOrdered table does not exist");
        List<String> args = new ArrayList<>();
        String where = " where 1=1";
        if (src.contains("DEVICE_ID") && deviceId != null) {
            where += " and device_id = ?";
            args.add(deviceId);
        }
        if (src.contains("SUPPLY_DATE") && supplyDate != null) {
            where += " and supply_date = ?";
            args.add(supplyDate);
        }
        src.retainAll(dst);
        String cols = String.join(", ", src), a[] = args.toArray(new String[0]);
        if (!src.isEmpty()) exec(c, "insert into purchase_import (" + cols + ") select " + cols + " from PurchaseNonOrdered" + where, a);
        return exec(c, "delete from PurchaseNonOrdered" + where, a);
    }

    static Set<String> columns(Connection c, String table) throws SQLException {
        Set<String> out = new LinkedHashSet<>();
        try (PreparedStatement ps = c.prepareStatement("select column_name from information_schema.columns where table_name = ? order by ordinal_position")) {
            ps.setString(1, table);
            try (ResultSet rs = ps.executeQuery()) {
                while (rs.next()) out.add(rs.getString(1));
            }
        }
        return out;
    }

    static int exec(Connection c, String sql, String... args) throws SQLException {
        try (PreparedStatement ps = c.prepareStatement(sql)) {
            for (int i = 0; i < args.length; i++) ps.setString(i + 1, args[i]);
            return ps.executeUpdate();
        }
    }
}
