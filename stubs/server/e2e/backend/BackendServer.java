/*
 * Stand-in for the app's backend server: answers every call the app makes (login, forms, uploads, workflows, jobs,
 * bulletin boards, employees) over HTTPS on port 8080 of the host names in stubs/server/hosts, with the certificate in the
 * key store that the build makes (property backend.keystore, password "backend"). Not part of the app. State lives in
 * memory, loaded from seed.json; every list answers the changes since the client's maxTimeStamp from per-user,
 * per-list modification stamps.
 * Start: java -cp <classes>:<gson.jar> e2e.backend.BackendServer [seed.json] [port]
 */
package e2e.backend;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.temporal.IsoFields;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class BackendServer {

    static final Gson GSON = new Gson();
    static final String OK = "{\"status\":\"success\"}";
    static final String[] CONTROL_KEYS = {"uid", "name", "label", "type", "required", "options", "values", "value",
            "dependon_id", "dependon_value", "visible", "rules", "type_status", "limit"};
    static final String[] JOB_FIELD_KEYS = {"from_location", "status", "jobstatus", "job_id", "job_execute_id",
            "modify_time"};

    /** One item as one user's list sees it: stamps of creation, last change and removal. */
    static class Entry {
        long created, changed, gone;
        boolean delete; // removal sent as a "delete" id, else as an "update" carrying the final state
        JsonObject item;
    }

    private final HttpsServer http;
    private final ExecutorService pool = Executors.newCachedThreadPool();
    private long stamp = System.currentTimeMillis();
    private int nextId = 1000;

    private final Map<String, JsonObject> users = new LinkedHashMap<>();
    private final Map<String, JsonObject> flowDefs = new HashMap<>();
    private final Map<String, JsonObject> forms = new LinkedHashMap<>();
    private final Map<String, String> formApp = new HashMap<>();
    private final Map<String, JsonObject> templates = new HashMap<>();
    private final Map<String, JsonObject> jobs = new HashMap<>();
    private final Map<String, JsonObject> workflows = new HashMap<>();
    private final Map<String, JsonObject> boards = new HashMap<>();
    private final Map<String, List<String>> boardMembers = new HashMap<>();
    private final Map<String, JsonObject> messages = new HashMap<>();
    private final Map<String, String> messageBoard = new HashMap<>();
    private final Map<String, JsonObject> approvals = new HashMap<>();
    private final Map<String, JsonObject> customers = new HashMap<>();
    private String rules = "{}";
    private final Map<String, ByteArrayOutputStream> files = new HashMap<>();
    private final List<JsonObject> submissions = new ArrayList<>();
    private final Map<String, JsonObject> devices = new HashMap<>();
    /** Keys the app gives its new items (a job's clientuuid, a form's attribution): a re-sent one is not redone. */
    private final Set<String> clientKeys = new HashSet<>();
    private final Map<String, Map<String, Entry>> views = new HashMap<>();

    public static void main(String[] args) throws IOException {
        int port = args.length > 1 ? Integer.parseInt(args[1]) : 8080;
        start(port, args.length > 0 ? args[0] : "stubs/server/seed.json");
        System.out.println("BackendServer listening on " + System.getProperty("backend.ip", "127.0.0.1") + ":" + port);
    }

    public static BackendServer start(int port, String seedPath) throws IOException {
        BackendServer s = new BackendServer(port, seedPath);
        s.http.start();
        return s;
    }

    /** The device last registered for a user through pushnotification/adddevice, or null. */
    public synchronized JsonObject device(String uid) {
        return devices.get(uid);
    }

    /** For tests: the form is removed on the server (the next form sync names it in dforms). */
    public synchronized void deleteForm(String formId) {
        drop("*", "forms", formId, true);
    }

    /** For tests: a control of the form is relabelled on the server (the next form sync sends the form in uforms). */
    public synchronized void relabel(String formId, String controlUid, String label) {
        JsonObject form = forms.get(formId);
        for (JsonElement sec : form.getAsJsonArray("sections")) {
            for (JsonElement c : o(sec).getAsJsonArray("controls")) {
                if (s(o(c), "uid").equals(controlUid)) {
                    o(c).addProperty("label", label);
                }
            }
        }
        touch("*", "forms", formId, form);
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    private BackendServer(int port, String seedPath) throws IOException {
        loadSeed(JsonParser.parseString(new String(Files.readAllBytes(Paths.get(seedPath)),
                StandardCharsets.UTF_8)).getAsJsonObject());
        http = HttpsServer.create(new InetSocketAddress(System.getProperty("backend.ip", "127.0.0.1"), port), 0);
        http.setHttpsConfigurator(new HttpsConfigurator(tls(System.getProperty("backend.keystore", "target/backend.p12"))));
        http.createContext("/", this::handle);
        http.setExecutor(pool);
    }

    private static SSLContext tls(String keyStorePath) throws IOException {
        try (FileInputStream in = new FileInputStream(keyStorePath)) {
            KeyStore keys = KeyStore.getInstance("PKCS12");
            keys.load(in, "backend".toCharArray());
            KeyManagerFactory managers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            managers.init(keys, "backend".toCharArray());
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(managers.getKeyManagers(), null, null);
            return context;
        } catch (GeneralSecurityException e) {
            throw new IOException(e);
        }
    }

    // ---------------------------------------------------------------- seed

    private void loadSeed(JsonObject seed) {
        for (JsonElement e : seed.getAsJsonArray("users")) {
            users.put(s(o(e), "uid"), o(e));
        }
        for (JsonElement e : seed.getAsJsonArray("workflows")) {
            flowDefs.put(s(o(e), "workflowid"), o(e));
        }
        for (JsonElement a : seed.getAsJsonArray("apps")) {
            for (JsonElement f : o(a).getAsJsonArray("forms")) {
                JsonObject form = normalizeForm(o(f));
                forms.put(s(form, "form_id"), form);
                formApp.put(s(form, "form_id"), s(o(a), "appname"));
                touch("*", "forms", s(form, "form_id"), form);
            }
        }
        for (JsonElement t : seed.getAsJsonArray("jobTemplates")) {
            JsonObject tpl = o(t);
            for (String k : new String[]{"name", "initialization", "dispatch", "dispatch_values", "distributor",
                    "verification", "type", "parentid", "promoters", "icon", "job_status", "verification_result",
                    "flag"}) {
                fill(tpl, k, "");
            }
            tpl.addProperty("modify_time", now());
            normalizeFields(tpl.getAsJsonArray("jobFormField"));
            normalizeFields(tpl.getAsJsonArray("executeFormField"));
            templates.put(s(tpl, "id"), tpl);
            touch("*", "createnewticket", s(tpl, "id"), publicJob(tpl));
        }
        for (JsonElement b : seed.getAsJsonArray("boards")) {
            String id = newId();
            JsonObject board = obj("id", id, "name", s(o(b), "name"), "access", "public", "status", "1",
                    "first_approve_value", s(o(b), "approver"), "first_approve_status", "Y", "first_reject_value", "",
                    "applicant", s(o(b), "approver"), "active", "Y", "flag", "", "modify_time", now(),
                    "messageFieldlist", new JsonArray());
            boards.put(id, board);
            List<String> members = new ArrayList<>();
            o(b).getAsJsonArray("members").forEach(m -> members.add(m.getAsString()));
            boardMembers.put(id, members);
            members.forEach(u -> touch(u, "boards", id, board));
            for (JsonElement m : o(b).getAsJsonArray("messages")) {
                JsonObject msg = newMessage(id, s(o(m), "name"), s(o(m), "content"));
                board.getAsJsonArray("messageFieldlist").add(msg);
                members.forEach(u -> touch(u, "messages", s(msg, "id"), msg));
            }
        }
        if (seed.has("rules")) {
            rules = seed.get("rules").toString(); // served as is: {allConfig, allFormRule, list}
        }
        for (JsonElement c : seed.getAsJsonArray("customers")) {
            customers.put(s(o(c), "customer_id"), o(c));
        }
    }

    private JsonObject normalizeForm(JsonObject form) {
        for (String k : new String[]{"name", "icon", "workflowid", "formWorkflowid", "workflowrank"}) {
            fill(form, k, "");
        }
        fill(form, "submitTo", "sfb");
        JsonArray sections = form.getAsJsonArray("sections");
        for (int i = 0; i < sections.size(); i++) {
            JsonObject sec = o(sections.get(i));
            fill(sec, "title", s(sec, "name"));
            fill(sec, "label", s(sec, "name"));
            fill(sec, "id", String.valueOf(i + 1));
            fill(sec, "page", String.valueOf(i + 1));
            normalizeFields(sec.getAsJsonArray("controls"));
        }
        return form;
    }

    /** Every key the parsers read gets a string; JSON-valued options/limit become their JSON text. */
    private static void normalizeFields(JsonArray controls) {
        for (JsonElement e : controls) {
            JsonObject c = o(e);
            for (String k : new String[]{"options", "limit", "values", "value"}) {
                if (c.has(k) && !c.get(k).isJsonPrimitive()) {
                    c.addProperty(k, GSON.toJson(c.get(k)));
                }
            }
            fill(c, "uid", s(c, "name"));
            fill(c, "required", "N");
            fill(c, "visible", "Y");
            for (String k : CONTROL_KEYS) {
                fill(c, k, "");
            }
            if (c.has("id")) {
                for (String k : JOB_FIELD_KEYS) {
                    fill(c, k, "");
                }
            }
        }
    }

    // ---------------------------------------------------------------- HTTP

    private void handle(HttpExchange ex) throws IOException {
        try {
            String[] p = ex.getRequestURI().getPath().replaceAll("/+", "/").substring(1).split("/");
            byte[] body = ex.getRequestBody().readAllBytes();
            Object reply;
            synchronized (this) {
                reply = route(ex, p, body);
            }
            if (reply == null) {
                send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            } else if (reply instanceof byte[]) {
                send(ex, 200, "application/octet-stream", (byte[]) reply);
            } else {
                send(ex, 200, "application/json;charset=utf-8", ((String) reply).getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    /** One request; answers a String (JSON or digits), byte[] (a stored file) or null (404). */
    private Object route(HttpExchange ex, String[] p, byte[] raw) {
        String body = new String(raw, StandardCharsets.UTF_8);
        String tail = String.join("/", Arrays.copyOfRange(p, 1, p.length));
        if (p[0].equals("e2e") && tail.startsWith("customer/data/")) {
            return business(ex, p, uejson(body), true);
        }
        if (!p[0].equals("prod") || p.length < 2) {
            return null;
        }
        if (tail.equals("loginAPI/loginAuthentication")) {
            return login(o(uejson(body)));
        } else if (tail.equals("pushnotification/adddevice")) {
            devices.put(s(o(uejson(body)), "uid"), o(uejson(body)));
            return OK;
        } else if (tail.equals("service/rulesdata")) {
            return rules;
        } else if (tail.matches("v[12]/service/forms/[^/]+")) {
            return formList(stampOf(p[4]));
        } else if (tail.equals("v1/service/addsimpleform") || tail.equals("service/addform")) {
            return submitForm(tail.endsWith("addsimpleform"), o(uejson(body)));
        } else if (tail.matches("service/(imgsize|audiosize|annex)/[^/]+/[^/]+|service/fileupload")) {
            return fileCall(ex, p, raw);
        } else if (tail.startsWith("customer/data/")) {
            return business(ex, p, uejson(body), false);
        } else if (tail.matches("v[12]/workflownotification/.*")) {
            return workflowCall(p, body);
        } else if (tail.startsWith("v1/job/")) {
            return jobCall(p, body);
        } else if (tail.startsWith("v2.5/service/verifyRepeatFormdata/") && p.length >= 8) {
            return verifyRepeat(p[5], p[6], p[7]);
        } else if (tail.startsWith("v1/messagenotification/")) {
            return messageCall(p, body);
        } else if (tail.startsWith("employee/") && p.length == 4) {
            return employee(p[2], p[3], param(ex.getRequestURI().getRawQuery(), "search"));
        }
        return null;
    }

    // ---------------------------------------------------------------- login, employees

    private String login(JsonObject req) {
        JsonObject u = users.get(s(req, "uid"));
        if (u == null || !s(u, "password").equals(s(req, "pwd"))) {
            return obj("validation", u == null ? 0 : 1).toString();
        }
        JsonObject group = obj("groupName", s(u, "group"), "uid", s(u, "uid"), "power", u.get("power").getAsInt());
        JsonObject user = obj("uid", s(u, "uid"), "pwd", s(u, "password"), "name", s(u, "name"), "email",
                s(u, "email"), "status", "1", "power", s(u, "power"), "isExternal", "N", "groupsUsers", group);
        return obj("validation", 2, "user", user).toString();
    }

    private String employee(String op, String uid, String search) {
        if (op.equals("getUser")) {
            JsonObject u = users.get(uid);
            return u == null ? null : obj("name", s(u, "name"), "email", s(u, "email")).toString();
        }
        if (op.equals("searchUser")) {
            String q = search == null ? "" : search.toLowerCase();
            JsonArray a = new JsonArray();
            for (JsonObject u : users.values()) {
                if ((s(u, "uid") + " " + s(u, "name") + " " + s(u, "email")).toLowerCase().contains(q)) {
                    a.add(obj("name", s(u, "name"), "email", s(u, "email")));
                }
            }
            return a.toString();
        }
        return null;
    }

    // ---------------------------------------------------------------- forms, submissions, timesheet

    private String formList(long t) {
        JsonObject d = delta("*", "forms", t, true, true);
        JsonArray cforms = new JsonArray();
        for (JsonElement f : d.getAsJsonArray("create")) {
            cforms.add(obj("formname", s(o(f), "name"), "icon", s(o(f), "icon"), "appName",
                    formApp.get(s(o(f), "form_id")), "created", now(), "baseurl", "", "createurl", "",
                    "form_type", "", "data", new JsonArray(), "form", f));
        }
        JsonArray apps = new JsonArray();
        apps.add(obj("appname", formApp.isEmpty() ? "" : formApp.values().iterator().next(), "created", now(),
                "cforms", cforms, "uforms", d.get("update"), "dforms", d.get("delete"), "djobs", new JsonArray()));
        return obj("maxtimestamp", String.valueOf(stamp), "apps", apps).toString();
    }

    private String submitForm(boolean simple, JsonObject req) {
        JsonObject applicant = req.has("applicant") ? req.getAsJsonObject("applicant") : null;
        JsonObject form = null;
        JsonArray questions = new JsonArray();
        String user, key = "";
        if (simple) {
            form = forms.get(s(req, "form_id"));
            user = s(req, "submituser");
            for (JsonElement page : req.getAsJsonArray("pages")) {
                questions.addAll(o(page).getAsJsonArray("questions"));
                key = s(o(page), "attribution");
            }
            for (JsonElement q : questions) { // the app sends each value's " as \"; stored as typed
                if (o(q).has("values")) {
                    o(q).addProperty("values", s(o(q), "values").replace("\\\"", "\""));
                }
            }
        } else { // legacy: {"dbpath":"<app>/<form name>","data":{"form":{"<section>":{"<control name>":"<value>"}}}}
            for (JsonObject f : forms.values()) {
                if (s(req, "dbpath").equals(formApp.get(s(f, "form_id")) + "/" + s(f, "name"))) {
                    form = f;
                }
            }
            user = applicant == null ? "" : s(applicant, "applicant");
            JsonObject data = req.getAsJsonObject("data").getAsJsonObject("form");
            for (String sec : data.keySet()) {
                data.getAsJsonObject(sec).keySet().forEach(name ->
                        questions.add(obj("name", name, "values", s(data.getAsJsonObject(sec), name))));
            }
        }
        if (form == null) {
            return null;
        }
        if (repeated(key)) {
            return OK;
        }
        JsonObject sub = obj("form_id", s(form, "form_id"), "user", user, "questions", questions);
        for (JsonElement q : questions) {
            if ("timesheet".equals(s(o(q), "type"))) { // values: {"date":"yyyy-MM-dd",...}
                try {
                    sub.addProperty("timesheetDate",
                            s(o(JsonParser.parseString(s(o(q), "values"))), "date"));
                } catch (RuntimeException e) {
                    sub.addProperty("timesheetDate", "");
                }
            }
        }
        if (applicant != null && !s(form, "workflowid").isEmpty()) {
            sub.addProperty("workflow", s(newWorkflow(form, applicant, user, questions), "id"));
        }
        submissions.add(sub);
        return OK;
    }

    /** {"status":1} if the user's timesheet of that form for that (Monday-based) week stands, else 2. */
    private String verifyRepeat(String formId, String date, String uid) {
        int status = 2;
        for (JsonObject sub : submissions) {
            JsonObject wf = workflows.get(s(sub, "workflow"));
            if (sub.has("timesheetDate") && s(sub, "form_id").equals(formId) && s(sub, "user").equals(uid)
                    && sameWeek(s(sub, "timesheetDate"), date) && (wf == null || !rejected(wf))) {
                status = 1;
            }
        }
        return obj("status", status).toString();
    }

    private static boolean sameWeek(String a, String b) {
        try {
            LocalDate x = LocalDate.parse(a), y = LocalDate.parse(b);
            return x.get(IsoFields.WEEK_BASED_YEAR) == y.get(IsoFields.WEEK_BASED_YEAR)
                    && x.get(IsoFields.WEEK_OF_WEEK_BASED_YEAR) == y.get(IsoFields.WEEK_OF_WEEK_BASED_YEAR);
        } catch (RuntimeException e) {
            return a.equals(b);
        }
    }

    // ---------------------------------------------------------------- files

    private Object fileCall(HttpExchange ex, String[] p, byte[] raw) {
        if (p[2].equals("fileupload")) {
            Map<String, byte[]> parts = multipart(ex.getRequestHeaders().getFirst("Content-Type"), raw);
            byte[] chunk = parts.get("file");
            String key = fileKey(new String(parts.get("form_id"), StandardCharsets.UTF_8),
                    new String(parts.get("uuid"), StandardCharsets.UTF_8));
            files.computeIfAbsent(key, k -> new ByteArrayOutputStream()).write(chunk, 0, chunk.length);
            return OK;
        }
        ByteArrayOutputStream f = files.get(fileKey(p[3], p[4]));
        if (p[2].equals("annex")) {
            return f == null ? null : f.toByteArray();
        }
        return String.valueOf(f == null ? 0 : f.size()); // imgsize / audiosize: bare digits
    }

    private static String fileKey(String formId, String uuid) {
        return formId + "/" + uuid;
    }

    /** Parts of a multipart body by their name="..." (the file part included). */
    private static Map<String, byte[]> multipart(String contentType, byte[] body) {
        Map<String, byte[]> parts = new HashMap<>();
        Matcher bm = Pattern.compile("boundary=([^;\\s]+)").matcher(contentType);
        if (!bm.find()) {
            return parts;
        }
        byte[] delim = ("--" + bm.group(1)).getBytes(StandardCharsets.ISO_8859_1);
        byte[] blank = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        for (int pos = indexOf(body, delim, 0), next; pos >= 0; pos = next) {
            int start = pos + delim.length;
            next = indexOf(body, delim, start);
            int headEnd = next < 0 ? -1 : indexOf(body, blank, start);
            if (headEnd < 0 || headEnd > next) {
                continue;
            }
            Matcher nm = Pattern.compile("[;\\s]name=\"([^\"]*)\"")
                    .matcher(new String(body, start, headEnd - start, StandardCharsets.ISO_8859_1));
            if (nm.find() && next - 2 >= headEnd + 4) { // content ends at the CRLF before the delimiter
                parts.put(nm.group(1), Arrays.copyOfRange(body, headEnd + 4, next - 2));
            }
        }
        return parts;
    }

    private static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) {
                if (hay[i + j] != needle[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    // ---------------------------------------------------------------- business logic

    /** Looks up (or, create, adds to) the customer's table; each input_schema item names its column (one of inputs). */
    private String business(HttpExchange ex, String[] p, JsonElement input, boolean create) {
        JsonObject cust = customers.get(p[3]);
        JsonObject svc = null;
        if (cust == null || p.length < 5) {
            return null;
        }
        if (!s(cust, "token").equals(ex.getRequestHeaders().getFirst("token"))) {
            return obj("status", "invalid token").toString();
        }
        for (JsonElement e : cust.getAsJsonArray("services")) {
            svc = s(o(e), "service_id").equals(p[4]) ? o(e) : svc;
        }
        if (svc == null) {
            return null;
        }
        List<String> cols = new ArrayList<>();
        cust.getAsJsonArray("columns").forEach(c -> cols.add(c.getAsString()));
        JsonArray rows = cust.getAsJsonArray("rows");
        JsonArray inputs = svc.has("inputs") ? svc.getAsJsonArray("inputs") : new JsonArray();
        List<JsonObject> in = new ArrayList<>();
        List<Integer> inCols = new ArrayList<>();
        for (JsonElement e : input.getAsJsonArray()) {
            inCols.add(inputs.contains(o(e).get("name")) ? cols.indexOf(s(o(e), "name")) : -1);
            in.add(o(e));
        }
        int out = cols.indexOf(s(svc, "output"));
        if (create) {
            String[] row = new String[cols.size()];
            Arrays.fill(row, "");
            for (int i = 0; i < in.size(); i++) {
                if (inCols.get(i) >= 0) {
                    row[inCols.get(i)] = s(in.get(i), "value");
                }
                if (out >= 0 && !s(in.get(i), "subject").isEmpty()) {
                    row[out] = s(in.get(i), "subject");
                }
            }
            rows.add(GSON.toJsonTree(row));
            return OK;
        }
        JsonArray list = new JsonArray();
        list.add(String.join("|", cols));
        Set<String> values = new LinkedHashSet<>();
        for (JsonElement r : rows) {
            boolean match = true;
            for (int i = 0; i < in.size(); i++) {
                String v = s(in.get(i), "value");
                match &= inCols.get(i) < 0 || v.isEmpty()
                        || r.getAsJsonArray().get(inCols.get(i)).getAsString().equalsIgnoreCase(v);
            }
            if (match) {
                List<String> cells = new ArrayList<>();
                r.getAsJsonArray().forEach(c -> cells.add(c.getAsString()));
                list.add(String.join("|", cells));
                values.add(cells.get(Math.max(out, 0)));
            }
        }
        if ("ratingscale".equals(s(svc, "display"))) { // table: header row, then one row per hit
            return obj("title", s(svc, "name"), "list", list).toString();
        }
        return GSON.toJson(values);
    }

    // ---------------------------------------------------------------- workflows

    private JsonObject newWorkflow(JsonObject form, JsonObject a, String user, JsonArray questions) {
        JsonObject def = flowDefs.getOrDefault(s(form, "workflowid"), new JsonObject());
        String rank = s(form, "workflowrank");
        String first = rank.equalsIgnoreCase("N") ? "" : s(a, "first_approve_value");
        JsonObject wf = obj("id", newId(), "formid", s(form, "form_id"), "workflowid", s(form, "workflowid"),
                "first_approve_value", first, "final_approve_value", s(def, "final"), "status", "d",
                "attribution", s(a, "attribution"), "first_approve_status", first.isEmpty() ? "Y" : "N",
                "final_approve_status", "N", "first_reject_value", "", "final_reject_value", "", "applicant", user,
                "workflowrank", rank, "cc", s(def, "cc"), "cc_status", "N", "first_approve_time", "",
                "final_approve_time", "", "flag", "", "surveyForm", surveyForm(form, questions));
        workflows.put(s(wf, "id"), wf);
        touch(user, "applicants", s(wf, "id"), wf);
        touch(pendingApprover(wf), "approves", s(wf, "id"), wf);
        touch(s(wf, "cc"), "ccs", s(wf, "id"), wf);
        return wf;
    }

    /** The submitted answers as the workflow detail shows them (fieldList[0]), completed from the form. */
    private JsonObject surveyForm(JsonObject form, JsonArray questions) {
        Map<String, JsonObject> defs = new HashMap<>();
        for (JsonElement sec : form.getAsJsonArray("sections")) {
            for (JsonElement c : o(sec).getAsJsonArray("controls")) {
                defs.put(s(o(c), "uid"), o(c));
                defs.putIfAbsent(s(o(c), "name"), o(c));
            }
        }
        String created = now(), pageId = newId();
        JsonArray fields = new JsonArray();
        for (JsonElement e : questions) {
            JsonObject q = o(e);
            JsonObject def = defs.getOrDefault(s(q, "uid"), defs.get(s(q, "name")));
            JsonObject f = obj("id", newId(), "page_id", pageId);
            for (String k : CONTROL_KEYS) {
                f.addProperty(k, q.has(k) ? s(q, k) : s(def, k));
            }
            fields.add(obj(f, "value", "", "status", "", "from_location", "", "page", "1", "created", created));
        }
        JsonArray pages = new JsonArray();
        pages.add(obj("id", pageId, "from_id", s(form, "form_id"), "name", s(form, "name"), "title",
                s(form, "formWorkflowid"), "description", "", "status", "", "created", created, "page", "1",
                "fieldList", fields));
        return obj("id", s(form, "form_id"), "name", s(form, "name"), "submitTo", s(form, "submitTo"), "icon",
                s(form, "icon"), "workflowid", s(form, "workflowid"), "formWorkflowid", s(form, "formWorkflowid"),
                "fullPath", formApp.get(s(form, "form_id")) + "/" + s(form, "name"), "fileName", s(form, "name"),
                "created", created, "fieldList", pages);
    }

    private static String pendingApprover(JsonObject wf) {
        if ("Y".equals(s(wf, "final_approve_status"))) {
            return null;
        }
        return firstStage(wf) ? s(wf, "first_approve_value") : s(wf, "final_approve_value");
    }

    private static boolean firstStage(JsonObject wf) {
        return !"N".equalsIgnoreCase(s(wf, "workflowrank")) && "N".equals(s(wf, "first_approve_status"));
    }

    private static boolean rejected(JsonObject wf) {
        return !s(wf, "first_reject_value").isEmpty() || !s(wf, "final_reject_value").isEmpty();
    }

    private String workflowCall(String[] p, String body) {
        String op = p[3];
        if (op.equals("getfirstapproveuser") && p.length >= 7) { // {login}/{workflowid}/{form_id}
            JsonObject def = flowDefs.getOrDefault(p[5], new JsonObject());
            JsonArray a = new JsonArray();
            for (JsonElement e : def.has("first") ? def.getAsJsonArray("first") : new JsonArray()) {
                JsonObject u = users.get(e.getAsString());
                if (u != null && !s(u, "uid").equals(p[4])) {
                    a.add(obj("uid", s(u, "uid"), "username", s(u, "name"), "groupname", s(u, "group")));
                }
            }
            return a.toString();
        } else if (op.equals("getworkflows") && p.length >= 6) {
            long t = stampOf(p[4]);
            return obj("maxtimestamp", String.valueOf(stamp), "applicants", delta(p[5], "applicants", t, true, false),
                    "approves", delta(p[5], "approves", t, true, false), "ccs", delta(p[5], "ccs", t, true, false))
                    .toString();
        } else if (op.equals("ApplicantsStatus") && p.length >= 7) {
            return applicantsStatus(p[4].equals("Y"), stampOf(p[5]), p[6]);
        } else if (op.equals("addapprove")) {
            return approve(o(uejson(body)));
        }
        return null;
    }

    /** N: the user's open applications (new ones as create, any change as update); Y: finished ones. */
    private String applicantsStatus(boolean finished, long t, String user) {
        JsonArray create = new JsonArray(), update = new JsonArray();
        for (Entry e : view(user, "applicants").values()) {
            boolean done = "Y".equals(s(e.item, "final_approve_status"));
            if (finished ? done && e.changed > t : e.created > t && !done) {
                (finished ? update : create).add(e.item);
            } else if (!finished && e.created <= t && e.changed > t) {
                update.add(e.item);
            }
        }
        return obj("maxtimestamp", String.valueOf(stamp), "applicants", obj("create", create, "update", update))
                .toString();
    }

    private String approve(JsonObject req) {
        JsonObject wf = workflows.get(s(req, "id"));
        if (wf == null) {
            return null;
        }
        boolean first = !"Y".equals(s(req, "final_approve_status")); // the stage the request decides
        if (pendingApprover(wf) == null || first != firstStage(wf)) { // that stage is decided already
            return OK;
        }
        String id = s(wf, "id"), approver = pendingApprover(wf);
        if (first) { // a first-level reject closes the flow
            String reason = s(req, "first_reject_value");
            obj(wf, "first_approve_status", "Y", "first_approve_time", now(), "first_reject_value", reason);
            if (!reason.isEmpty()) {
                obj(wf, "final_approve_status", "Y", "final_approve_time", now());
            }
        } else {
            obj(wf, "final_approve_status", "Y", "final_approve_time", now(), "final_reject_value",
                    s(req, "final_reject_value"));
        }
        String next = pendingApprover(wf);
        if (!approver.equals(next)) {
            drop(approver, "approves", id, false);
        }
        touch(next, "approves", id, wf);
        touch(s(wf, "applicant"), "applicants", id, wf);
        return OK;
    }

    // ---------------------------------------------------------------- jobs

    private String jobCall(String[] p, String body) {
        String op = p[3];
        if (op.equals("getjobs") && p.length >= 6) {
            long t = stampOf(p[4]);
            String u = p[5];
            return obj("maxtimestamp", String.valueOf(stamp),
                    "createnewticket", delta("*", "createnewticket", t, true, true),
                    "mytasklist", delta(u, "mytasklist", t, true, true),
                    "pendingassignment", delta(u, "pendingassignment", t, true, true),
                    "myrequest", delta(u, "myrequest", t, true, true),
                    "mycompletedtasks", delta(u, "mycompletedtasks", t, false, false),
                    "mycompletedrequests", delta(u, "mycompletedrequests", t, false, false)).toString();
        }
        JsonObject req = o(uejson(body));
        if (op.equals("addjob")) {
            return addJob(req);
        }
        JsonObject job = jobs.get(s(req, op.equals("jobexecute") ? "jobId" : op.equals("dispatchjob") ? "id" : "job_id"));
        if (job == null) {
            return null;
        }
        boolean done = "Y".equals(s(job, "job_status"));
        if (op.equals("verificationjob") && (!done || "Y".equals(s(job, "verification_result")))
                || op.equals("jobexecute") && done && "D".equals(s(req, "operate"))) {
            return OK; // a repeat: the job is past the state this post changes
        }
        String id = s(job, "id");
        JsonObject exec = job.getAsJsonObject("jobExecute");
        String creator = s(job, "promoters"), worker = s(exec, "worker");
        boolean verify = "Y".equals(s(job, "verification"));
        obj(job, "modify_time", now());
        obj(exec, "modify_time", now());
        if (op.equals("dispatchjob")) {
            for (String d : s(job, "dispatch_values").split(",")) {
                drop(d.trim(), "pendingassignment", id, true);
            }
            exec.addProperty("worker", s(req, "worker"));
            touch(s(req, "worker"), "mytasklist", id, job);
            touch(creator, "myrequest", id, job);
        } else if (op.equals("jobexecute")) {
            String operate = s(req, "operate");
            setValues(exec.getAsJsonArray("jobFormField"), req.getAsJsonArray("jobFormField"), true);
            obj(exec, "status_result", s(req, "status_result"), "complete_status_result",
                    s(req, "complete_status_result"));
            if (!s(req, "comments").isEmpty()) {
                exec.getAsJsonArray("jobExecuteComments").add(obj("id", newId(), "job_execute_id", s(exec, "id"),
                        "content", s(req, "comments"), "worker", worker, "modify_time", now()));
            }
            if (operate.equals("R")) { // re-assign
                obj(exec, "lastworkers", worker, "worker", s(req, "worker"), "reassign_status", "Y");
                drop(worker, "mytasklist", id, true);
                touch(s(req, "worker"), "mytasklist", id, job);
            } else if (operate.equals("D")) { // done
                job.addProperty("job_status", "Y");
                exec.addProperty("complete_status", "Y");
                drop(worker, "mytasklist", id, true);
                touch(worker, "mycompletedtasks", id, job);
            } else { // save
                touch(worker, "mytasklist", id, job);
            }
            if (operate.equals("D") && !verify) {
                drop(creator, "myrequest", id, false);
                touch(creator, "mycompletedrequests", id, job);
            } else {
                touch(creator, "myrequest", id, job);
            }
        } else if (op.equals("verificationjob")) {
            boolean accepted = "Y".equals(s(req, "verification_status"));
            job.addProperty("verification_result", accepted ? "Y" : "N");
            exec.addProperty("acceptance_status", accepted ? "Y" : "N");
            if (accepted) {
                drop(creator, "myrequest", id, false);
                touch(creator, "mycompletedrequests", id, job);
            } else { // back to the worker
                job.addProperty("job_status", "N");
                exec.addProperty("complete_status", "N");
                touch(worker, "mytasklist", id, job);
                touch(creator, "myrequest", id, job);
            }
        }
        return OK;
    }

    private String addJob(JsonObject req) {
        JsonObject tpl = templates.get(s(req, "job_id"));
        if (tpl == null) {
            return null;
        }
        if (repeated(s(req, "clientuuid"))) {
            return OK;
        }
        String id = newId(), execId = newId(), worker = s(req, "worker");
        JsonObject job = obj(publicJob(tpl), "id", id, "parentid", s(tpl, "id"), "promoters", s(req, "promoters"),
                "job_status", "N", "verification_result", "", "modify_time", now());
        job.getAsJsonArray("jobFormField").forEach(f -> o(f).addProperty("job_id", id));
        setValues(job.getAsJsonArray("jobFormField"), req.getAsJsonArray("jobFormField"), false);
        JsonArray execFields = tpl.getAsJsonArray("executeFormField").deepCopy();
        execFields.forEach(f -> obj(o(f), "job_id", id, "job_execute_id", execId));
        job.add("jobExecute", obj("id", execId, "job_id", id, "status", "", "type", "", "status_result", "",
                "complete_status", "N", "complete_status_result", "", "acceptance_status", "", "worker", worker,
                "lastworkers", "", "reassign_status", "", "modify_time", now(), "jobFormField", execFields,
                "jobExecuteComments", new JsonArray()));
        jobs.put(id, job);
        touch(s(job, "promoters"), "myrequest", id, job);
        if (!worker.isEmpty()) {
            touch(worker, "mytasklist", id, job);
        } else {
            for (String d : s(tpl, "dispatch_values").split(",")) {
                touch(d.trim(), "pendingassignment", id, job);
            }
        }
        return OK;
    }

    /** A template as the client sees it: the JOB keys with its ticket form, an empty execution part. */
    private static JsonObject publicJob(JsonObject tpl) {
        JsonObject job = tpl.deepCopy();
        job.remove("executeFormField");
        job.add("jobExecute", obj("id", "0", "modify_time", s(tpl, "modify_time"), "jobFormField", new JsonArray(),
                "jobExecuteComments", new JsonArray()));
        return job;
    }

    /** Posted {id, values} into the fields; ticket annexes keep value, execution fields show value too. */
    private static void setValues(JsonArray fields, JsonArray posted, boolean execution) {
        for (JsonElement pe : posted == null ? new JsonArray() : posted) {
            for (JsonElement fe : fields) {
                if (s(o(fe), "id").equals(s(o(pe), "id"))) {
                    o(fe).addProperty("values", s(o(pe), "values"));
                    if (execution || !"annex".equals(s(o(fe), "type"))) {
                        o(fe).addProperty("value", s(o(pe), "values"));
                    }
                }
            }
        }
    }

    // ---------------------------------------------------------------- bulletin boards

    private JsonObject newMessage(String boardId, String name, String content) {
        JsonObject m = obj("id", newId(), "name", name, "content", content, "modify_time", now(), "flag", "",
                "ischecked", false);
        messages.put(s(m, "id"), m);
        messageBoard.put(s(m, "id"), boardId);
        return m;
    }

    private String messageCall(String[] p, String body) {
        String op = p[3];
        if (op.equals("getMessages") && p.length >= 6) {
            return messageList(stampOf(p[4]), p[5]);
        } else if (op.equals("getMessageApproves") && p.length >= 6) {
            return obj("maxtimestamp", String.valueOf(stamp), "messageapprovesBeanService",
                    delta(p[5], "approvals", stampOf(p[4]), true, false)).toString();
        }
        JsonElement req = uejson(body);
        if (op.equals("addMessage")) { // a pending message and an approval item for the board's approver
            JsonObject board = boards.get(s(o(req), "mid"));
            if (board == null) {
                return null;
            }
            JsonObject m = newMessage(s(board, "id"), s(o(req), "name"), s(o(req), "content"));
            JsonArray list = new JsonArray();
            list.add(m);
            JsonObject a = obj("id", newId(), "name", s(board, "name"), "access", s(board, "access"), "status",
                    s(board, "status"), "first_approve_value", s(board, "first_approve_value"),
                    "first_approve_status", "N", "first_reject_value", "", "applicant", "", // the post names no poster
                    "active", s(board, "active"), "message_id", s(board, "id"), "message_field_id", s(m, "id"),
                    "modify_time", now(), "flag", "", "messageFieldlist", list);
            approvals.put(s(a, "id"), a);
            touch(s(board, "first_approve_value"), "approvals", s(a, "id"), a);
        } else if (op.equals("delMessage")) { // ["<message id>", ...]
            for (JsonElement e : req.getAsJsonArray()) {
                JsonObject board = boards.get(messageBoard.get(e.getAsString()));
                if (board != null) {
                    JsonArray list = board.getAsJsonArray("messageFieldlist");
                    list.remove(messages.get(e.getAsString()));
                    boardMembers.get(s(board, "id")).forEach(u -> drop(u, "messages", e.getAsString(), true));
                }
            }
        } else if (op.equals("addMessageApproves")) {
            JsonObject a = approvals.get(s(o(req), "id"));
            if (a == null) {
                return null;
            }
            if ("N".equals(s(a, "first_approve_status")) && s(a, "first_reject_value").isEmpty()) {
                obj(a, "first_approve_status", s(o(req), "first_approve_status"), "first_reject_value",
                        s(o(req), "first_reject_value"), "modify_time", now());
                drop(s(a, "first_approve_value"), "approvals", s(a, "id"), false);
                if ("Y".equals(s(a, "first_approve_status"))) { // publish to every member
                    JsonObject board = boards.get(s(a, "message_id"));
                    JsonObject m = obj(messages.get(s(a, "message_field_id")), "modify_time", now());
                    board.getAsJsonArray("messageFieldlist").add(m);
                    boardMembers.get(s(board, "id")).forEach(u -> touch(u, "messages", s(m, "id"), m));
                }
            }
        }
        return OK;
    }

    /** Boards as create/update/delete; messages published or deleted since t on boards the client has. */
    private String messageList(long t, String user) {
        JsonObject bd = delta(user, "boards", t, true, true);
        Set<String> newBoards = new HashSet<>();
        bd.getAsJsonArray("create").forEach(b -> newBoards.add(s(o(b), "id")));
        Map<String, JsonArray> created = new LinkedHashMap<>(), deleted = new LinkedHashMap<>();
        for (Map.Entry<String, Entry> me : view(user, "messages").entrySet()) {
            Entry e = me.getValue();
            String board = messageBoard.get(me.getKey());
            if (newBoards.contains(board) || e.created > t && e.gone > 0) {
                continue;
            }
            if (e.gone > t) {
                deleted.computeIfAbsent(board, k -> new JsonArray()).add(me.getKey());
            } else if (e.gone == 0 && e.created > t) {
                created.computeIfAbsent(board, k -> new JsonArray()).add(e.item);
            }
        }
        JsonArray create = new JsonArray(), delete = new JsonArray();
        created.forEach((b, list) -> create.add(obj("id", b, "messageFieldlist", list)));
        deleted.forEach((b, list) -> delete.add(obj("mbid", b, "messagelist", list)));
        return obj("maxtimestamp", String.valueOf(stamp), "messageBoardsBeanService", bd, "messageBeanService",
                obj("create", create, "update", new JsonArray(), "delete", delete)).toString();
    }

    // ---------------------------------------------------------------- per-user deltas

    private Map<String, Entry> view(String user, String list) {
        return views.computeIfAbsent(user + "|" + list, k -> new LinkedHashMap<>());
    }

    /** The item is new to (or back in) the user's list, or changed there. */
    private void touch(String user, String list, String id, JsonObject item) {
        if (user == null || user.isEmpty()) {
            return;
        }
        long now = tick();
        Entry e = view(user, list).get(id);
        if (e == null || e.gone > 0) {
            e = new Entry();
            e.created = now;
            view(user, list).put(id, e);
        }
        e.changed = now;
        e.item = item;
    }

    /** The item leaves the user's list: sent as a delete id, or (asDelete false) as a last update. */
    private void drop(String user, String list, String id, boolean asDelete) {
        Entry e = user == null ? null : view(user, list).get(id);
        if (e != null && e.gone == 0) {
            e.gone = tick();
            e.delete = asDelete;
        }
    }

    /** {create, update, delete} of one list since t; lists without create get new items in update. */
    private JsonObject delta(String user, String list, long t, boolean hasCreate, boolean hasDelete) {
        JsonArray create = new JsonArray(), update = new JsonArray(), delete = new JsonArray();
        for (Map.Entry<String, Entry> me : view(user, list).entrySet()) {
            Entry e = me.getValue();
            if (e.gone > 0) {
                if (e.created <= t && e.gone > t) {
                    if (e.delete && hasDelete) {
                        delete.add(me.getKey());
                    } else {
                        update.add(e.item);
                    }
                }
            } else if (e.created > t) {
                (hasCreate ? create : update).add(e.item);
            } else if (e.changed > t) {
                update.add(e.item);
            }
        }
        return obj("create", create, "update", update, "delete", delete);
    }

    /** Strictly increasing stamps (ms); the last one is the maxtimestamp handed out. */
    private long tick() {
        stamp = Math.max(stamp + 1, System.currentTimeMillis());
        return stamp;
    }

    private static long stampOf(String s) {
        try {
            return Long.parseLong(s);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    // ---------------------------------------------------------------- helpers

    /** Whether the app sent this key of a new item before (an empty key is never a repeat). */
    private boolean repeated(String key) {
        return !key.isEmpty() && !clientKeys.add(key);
    }

    private String newId() {
        return String.valueOf(nextId++);
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    static JsonObject o(JsonElement e) {
        return e.getAsJsonObject();
    }

    static String s(JsonObject o, String k) {
        JsonElement e = o == null ? null : o.get(k);
        return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    /** A new object from key, value pairs. */
    static JsonObject obj(Object... kv) {
        return obj(new JsonObject(), kv);
    }

    /** Sets key, value pairs (String, Number, Boolean or JsonElement values) on o and returns it. */
    static JsonObject obj(JsonObject o, Object... kv) {
        for (int i = 0; i < kv.length; i += 2) {
            o.add((String) kv[i], kv[i + 1] instanceof JsonElement ? (JsonElement) kv[i + 1] : GSON.toJsonTree(kv[i + 1]));
        }
        return o;
    }

    private static void fill(JsonObject o, String k, String v) {
        if (!o.has(k) || o.get(k).isJsonNull()) {
            o.addProperty(k, v);
        }
    }

    /** A "uejson" body: URL-encoded JSON written raw. */
    static JsonElement uejson(String body) {
        return JsonParser.parseString(decode(body.trim()));
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String param(String query, String name) {
        for (String kv : query == null ? new String[0] : query.split("&")) {
            if (kv.startsWith(name + "=")) {
                return decode(kv.substring(name.length() + 1));
            }
        }
        return null;
    }

    private static void send(HttpExchange ex, int code, String type, byte[] out) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, out.length == 0 ? -1 : out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }
}
