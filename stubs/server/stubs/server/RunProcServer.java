/*
 * Stand-in for the RunProc SOAP service (RunProc(UserName, ProjectName, Data, ProcName) at
 * https://soap-service.example/service.asmx and https://service.example/veridata.asmx), which
 * can't be had here. It answers on 127.0.0.1 over HTTPS, on the JDK alone, with the reply that
 * MyXmlHandler reads: <Result><Status>0</Status><Msg>...</Msg><Data>...</Data></Result>, status 0
 * for success. Each call reads the data folder afresh:
 *   users.txt           userId|password|display name|1 when that password is about to expire
 *   cases.xml           <Cases><RowData><User>userId</User><AppId>...</AppId>...</RowData>...</Cases>,
 *                       a TATTime or cTATTime of "+90" meaning 90 minutes from now
 *   casetype-<id>.json  the form header of a case type, {"ds":{"RowData":[...]}}
 * and writes what it stores to the output folder: passwords.txt, acks.log, entries/<appId>.xml
 * (a case with an entry is completed), images/<appId>_<Fld>.png, locations.log. One line per call
 * goes to standard output: procedure, user, status.
 *
 * Run: java stubs.server.RunProcServer <data folder> <output folder> <keystore> [port]
 */
package stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.security.KeyStore;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class RunProcServer {
    private final File data, out;

    public RunProcServer(File data, File out) {
        this.data = data;
        this.out = out;
    }

    public static void main(String[] args) throws Exception {
        start(new File(args[0]), new File(args[1]), new File(args[2]), args.length > 3 ? Integer.parseInt(args[3]) : 443);
        System.out.println("RunProc server on 127.0.0.1, data " + args[0] + ", output " + args[1]);
    }

    public static HttpsServer start(File data, File out, File keystore, int port) throws Exception {
        KeyStore ks = KeyStore.getInstance("JKS");
        try (InputStream in = new FileInputStream(keystore)) {
            ks.load(in, "changeit".toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, "changeit".toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        final RunProcServer handler = new RunProcServer(data, out);
        server.createContext("/", exchange -> handler.handle(exchange));
        server.start();
        return server;
    }

    void handle(HttpExchange ex) throws IOException {
        byte[] reply;
        try {
            Document req = parse(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            String user = param(req, "UserName"), proc = param(req, "ProcName");
            String[] result;
            synchronized (this) {
                result = runProc(user, param(req, "Data"), proc);
            }
            System.out.println("RunProc " + proc + " " + user + " " + result[0]);
            String inner = "<Result><Status>" + result[0] + "</Status><Msg>" + esc(result[1]) + "</Msg><Data>"
                    + esc(result[2]) + "</Data></Result>";
            reply = ("<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">"
                    + "<soap:Body><RunProcResponse xmlns=\"http://VeriData.org/\"><RunProcResult>" + esc(inner)
                    + "</RunProcResult></RunProcResponse></soap:Body></soap:Envelope>").getBytes(StandardCharsets.UTF_8);
        } catch (Exception e) {
            reply = ("Bad request: " + e).getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(400, reply.length);
            try (OutputStream os = ex.getResponseBody()) {
                os.write(reply);
            }
            return;
        }
        ex.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
        ex.sendResponseHeaders(200, reply.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(reply);
        }
    }

    /** Status, message and data of one call. */
    String[] runProc(String user, String payload, String proc) throws Exception {
        String[] account = users().get(user);
        if (account == null) {
            return new String[]{"1", "Invalid User Name or Password", ""};
        }
        if (proc.equals("Mapp_IsAuth")) {
            String password = payload.split(",", 2)[0];
            Properties changed = properties("passwords.txt");
            String name = (account[3].equals("1") && !changed.containsKey(user) ? "*" : "") + account[2];
            return password.equals(changed.getProperty(user, account[1]))
                    ? new String[]{"0", name, ""} : new String[]{"1", "Invalid User Name or Password", ""};
        } else if (proc.equals("Mapp_ChgPwd")) {
            Properties p = properties("passwords.txt");
            p.setProperty(user, payload);
            try (OutputStream os = new java.io.FileOutputStream(new File(mkdirs(out), "passwords.txt"))) {
                p.store(os, null);
            }
            return new String[]{"0", account[2], ""};
        } else if (proc.equals("Mapp_De_GetCaseEntry")) {
            return new String[]{"0", "", cases(user, saveData(payload, "Mode"))};
        } else if (proc.equals("Mapp_De_SaveCaseAck")) {
            append("acks.log", user + " " + payload);
            return new String[]{"0", "Acknowledged", ""};
        } else if (proc.equals("MApp_Ct_GetCaseFlds")) {
            String type = parse(payload).getElementsByTagName("CaseTy").item(0).getTextContent().trim();
            File f = new File(data, "casetype-" + type + ".json");
            return f.exists() ? new String[]{"0", "", new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8)}
                    : new String[]{"1", "Unknown case type " + type, ""};
        } else if (proc.equals("Mapp_De_SaveCaseEntry")) {
            String appId = saveData(payload, "FldValue").get("AppId");
            Files.write(new File(mkdirs(new File(out, "entries")), appId + ".xml").toPath(), payload.getBytes(StandardCharsets.UTF_8));
            return new String[]{"0", "Saved", ""};
        } else if (proc.equals("Mapp_De_SaveCaseImages")) {
            Map<String, String> fields = saveData(payload, "FldValue");
            String appId = fields.remove("AppId");
            for (Map.Entry<String, String> f : fields.entrySet()) {
                Files.write(new File(mkdirs(new File(out, "images")), appId + "_" + f.getKey() + ".png").toPath(),
                        Base64.getMimeDecoder().decode(f.getValue()));
            }
            return new String[]{"0", "Saved", ""};
        } else if (proc.equals("Mapp_De_SaveCaseLoc")) {
            append("locations.log", user + " " + saveData(payload, "FldValue").get("LTG"));
            return new String[]{"0", "Saved", ""};
        }
        return new String[]{"2", "Unknown procedure " + proc, ""};
    }

    /** The user's cases that the device lacks, and those it holds whose mode has since become U, R or D. */
    String cases(String user, Map<String, String> held) throws Exception {
        StringBuilder sb = new StringBuilder("<DocumentElement>");
        NodeList rows = parse(new String(Files.readAllBytes(new File(data, "cases.xml").toPath()), StandardCharsets.UTF_8))
                .getElementsByTagName("RowData");
        SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        for (int i = 0; i < rows.getLength(); i++) {
            Element row = (Element) rows.item(i);
            if (!text(row, "User").equals(user)) {
                continue;
            }
            String appId = text(row, "AppId");
            String mode = new File(out, "entries/" + appId + ".xml").exists() ? "C" : text(row, "Mode");
            String device = held.get(appId);
            boolean send = device == null ? !mode.equals("D")
                    : "URD".contains(mode) && !mode.isEmpty() && !device.equals(mode.substring(0, 1));
            if (!send) {
                continue;
            }
            sb.append("<RowData>");
            for (Node n = row.getFirstChild(); n != null; n = n.getNextSibling()) {
                if (n instanceof Element && !n.getNodeName().equals("User")) {
                    String v = n.getNodeName().equals("Mode") ? mode : n.getTextContent();
                    if (n.getNodeName().equals("TATTime") || n.getNodeName().equals("cTATTime")) {
                        v = fmt.format(new Date(System.currentTimeMillis() + Long.parseLong(v.replace("+", "")) * 60000));
                    }
                    sb.append('<').append(n.getNodeName()).append('>').append(esc(v)).append("</").append(n.getNodeName()).append('>');
                }
            }
            sb.append("</RowData>");
        }
        return sb.append("</DocumentElement>").toString();
    }

    /** FldValue (or the given tag) of each FldEntry of a SaveData, by its FldName. */
    static Map<String, String> saveData(String xml, String valueTag) throws Exception {
        Map<String, String> m = new LinkedHashMap<String, String>();
        NodeList entries = parse(xml).getElementsByTagName("FldEntry");
        for (int i = 0; i < entries.getLength(); i++) {
            Element e = (Element) entries.item(i);
            String key = text(e, "FldName").equals("AppId") && !valueTag.equals("FldValue") ? text(e, "FldValue") : text(e, "FldName");
            m.put(key, text(e, valueTag));
        }
        return m;
    }

    Map<String, String[]> users() throws IOException {
        Map<String, String[]> m = new HashMap<String, String[]>();
        List<String> lines = Files.readAllLines(new File(data, "users.txt").toPath(), StandardCharsets.UTF_8);
        for (String line : lines) {
            String[] f = line.split("\\|");
            if (f.length == 4) {
                m.put(f[0], f);
            }
        }
        return m;
    }

    Properties properties(String name) throws IOException {
        Properties p = new Properties();
        File f = new File(out, name);
        if (f.exists()) {
            try (InputStream in = new FileInputStream(f)) {
                p.load(in);
            }
        }
        return p;
    }

    void append(String name, String line) throws IOException {
        Files.write(new File(mkdirs(out), name).toPath(), (line + "\n").getBytes(StandardCharsets.UTF_8),
                StandardOpenOption.CREATE, StandardOpenOption.APPEND);
    }

    static File mkdirs(File dir) {
        dir.mkdirs();
        return dir;
    }

    static Document parse(String xml) throws Exception {
        DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
        f.setNamespaceAware(true);
        return f.newDocumentBuilder().parse(new InputSource(new StringReader(xml)));
    }

    static String param(Document req, String name) {
        NodeList n = req.getElementsByTagNameNS("*", name);
        return n.getLength() == 0 ? "" : n.item(0).getTextContent();
    }

    static String text(Element e, String tag) {
        NodeList n = e.getElementsByTagName(tag);
        return n.getLength() == 0 ? "" : n.item(0).getTextContent();
    }

    static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
