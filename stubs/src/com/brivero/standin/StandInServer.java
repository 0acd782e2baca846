/*
 * Stand-in for the community app's REST server, for the tests and the local start; not the real
 * server. Written from the app's own calls: /api/asg/<Endpoint> answers in JSON, /Content/<folder>/<file>
 * serves the images. It starts from stubs/data/seed.json and stubs/data/Content, and keeps what the
 * app sends (accounts, profiles, posts, likes, vadis, committees, death notices, uploads) in memory.
 */
package com.brivero.standin;

import fi.iki.elonen.NanoHTTPD;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.time.Period;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class StandInServer extends NanoHTTPD {
    public static int PAGE_SIZE = 10;
    static final String[] PROFILE = {"Surname", "Name", "Gender", "Birthdate", "MaritalStatus", "Bloodgroup", "FatherName",
            "Education", "EducationDetail", "Profession", "ProfessionalDetail", "Native", "Mosal", "MobileNo", "MobileNo2",
            "EmailId", "Address", "City", "Pincode", "Taluka", "District", "ProfessionDistrict", "ProfessionTaluka",
            "OfficeAddress", "Relation", "MatrimonyRegister", "Private", "Picture"};
    // Directory parameter -> profile key, matched whole (ignoring case) when the parameter is not empty
    static final String[][] DIRECTORY = {{"District", "District"}, {"City", "City"}, {"Taluka", "Taluka"},
            {"MaritalStatus", "MaritalStatus"}, {"Gender", "Gender"}, {"Relation", "Relation"}, {"pincode", "Pincode"},
            {"study", "Education"}, {"Surename", "Surname"}, {"BloodGroup", "Bloodgroup"},
            {"ProfessionDistrict", "ProfessionDistrict"}, {"ProfessionTaluka", "ProfessionTaluka"},
            {"Profession", "Profession"}, {"ProfessionDetail", "ProfessionalDetail"}};

    private final File baseDir;
    private final Map<String, List<Map<String, String>>> tables = new HashMap<>();
    private final Map<String, byte[]> uploads = new HashMap<>();
    private int uploadSeq;

    public StandInServer(int port, File baseDir) {
        super("127.0.0.1", port);
        this.baseDir = baseDir == null ? new File("stubs") : baseDir;
        try {
            JSONObject seed = new JSONObject(new String(Files.readAllBytes(new File(this.baseDir, "data/seed.json").toPath()), "UTF-8"));
            for (Iterator<String> t = seed.keys(); t.hasNext(); ) {
                String name = t.next();
                JSONArray a = seed.getJSONArray(name);
                for (int i = 0; i < a.length(); i++) {
                    JSONObject o = a.getJSONObject(i);
                    Map<String, String> row = new LinkedHashMap<>();
                    for (Iterator<String> k = o.keys(); k.hasNext(); ) {
                        String key = k.next();
                        row.put(key, o.getString(key));
                    }
                    table(name).add(row);
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException("cannot read the seed under " + this.baseDir.getAbsolutePath(), e);
        }
    }

    public String mainUrl() {
        return "http://127.0.0.1:" + getListeningPort() + "/";
    }

    /** Copies of the rows of one table (profiles, posts, likes, wadis, wadiMembers, committees, ...). */
    public synchronized List<Map<String, String>> rows(String table) {
        List<Map<String, String>> out = new ArrayList<>();
        for (Map<String, String> r : table(table)) out.add(new LinkedHashMap<>(r));
        return out;
    }

    public static void main(String[] args) throws Exception {
        StandInServer server = new StandInServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080, new File("stubs"));
        server.start();
        System.out.println("Stand-in server at " + server.mainUrl() + " (the app's BaseUrl: " + server.mainUrl() + "api/asg/)");
        Thread.currentThread().join();
    }

    @Override
    public synchronized Response serve(IHTTPSession s) {
        try {
            String uri = s.getUri();
            if (uri.startsWith("/Content/")) return content(uri.substring(9));
            Map<String, String> files = new HashMap<>();
            if (s.getMethod() == Method.POST) {
                // a body naming no charset would be read as ASCII
                String ct = s.getHeaders().get("content-type");
                if (ct != null && !ct.toLowerCase().contains("charset=")) s.getHeaders().put("content-type", ct + "; charset=UTF-8");
                s.parseBody(files);
            }
            Map<String, String> p = new HashMap<>(s.getParms());
            for (Iterator<Map.Entry<String, String>> it = files.entrySet().iterator(); it.hasNext(); ) {
                // loopj gives text parts a Content-Type, so NanoHTTPD files them away with no file name
                Map.Entry<String, String> e = it.next();
                if (p.get(e.getKey()) == null) {
                    p.put(e.getKey(), e.getValue().isEmpty() ? "" : new String(Files.readAllBytes(Paths.get(e.getValue())), "UTF-8"));
                    it.remove();
                }
            }
            Object out = uri.startsWith("/api/asg/") ? api(uri.substring(9), p, files) : null;
            if (out == null) return json(Response.Status.NOT_FOUND, msg(false, "Unknown address " + uri));
            return json(Response.Status.OK, out);
        } catch (Exception e) {
            try {
                return json(Response.Status.INTERNAL_ERROR, msg(false, e.toString()));
            } catch (Exception e2) {
                return newFixedLengthResponse(Response.Status.INTERNAL_ERROR, MIME_PLAINTEXT, e.toString());
            }
        }
    }

    private Object api(String ep, Map<String, String> p, Map<String, String> f) throws Exception {
        switch (ep) {
            // lists for the pickers
            case "GetSurname": return distinct("surnames", "Surname", null, null);
            case "GetDistrict": return distinct("places", "District", null, null);
            case "GetTaluka": return distinct("places", "Taluka", "District", v(p, "District"));
            case "GetGaam": return distinct("places", "Gaam", "Taluka", v(p, "Taluka"));
            case "Get_Business": return arr(table("businesses"), "id", "BusinessName");
            case "Get_BusinessDetail": return arr(where("businessDetails", "BusinessId", v(p, "ID")), "BusinessDetName");

            // accounts and profiles
            case "Login": {
                Map<String, String> a = first("accounts", "MobileNo", v(p, "MobileNo").trim());
                boolean ok = a != null && a.get("Password").equals(v(p, "Password"));
                return msg(ok, ok ? "Login successful" : "Wrong mobile number or password").put("Id", ok ? a.get("Id") : "");
            }
            case "ChangePassword": {
                Map<String, String> a = first("accounts", "Id", v(p, "UserID"));
                if (a == null || !a.get("Password").equals(v(p, "OldPassword"))) return msg(false, "Old password is wrong");
                if (v(p, "NewPassword").trim().isEmpty()) return msg(false, "New password is empty");
                a.put("Password", v(p, "NewPassword"));
                return msg(true, "Password changed");
            }
            case "Logout": return msg(first("accounts", "Id", v(p, "UserID")) != null, "Logged out");
            case "CheckProfilie": {
                boolean has = self(v(p, "Userid")) != null;
                return msg(has, has ? "Profile found" : "No profile yet");
            }
            case "Get_MyProfile": {
                Map<String, String> me = self(v(p, "UserID"));
                return me == null ? msg(false, "No profile yet") : new JSONObject(me);
            }
            case "Get_Profile": return arr(where("profiles", "Userid", v(p, "UserID")));
            case "AddProfile": {
                String acc = v(p, "Userid");
                if (first("accounts", "Id", acc) == null) return msg(false, "Unknown account");
                if (v(p, "Name").trim().isEmpty()) return msg(false, "Name is required");
                if (v(p, "Relation").equalsIgnoreCase("self") && self(acc) != null) return msg(false, "This account already has its own profile");
                Map<String, String> r = new LinkedHashMap<>();
                r.put("Id", nextId("profiles", "Id"));
                r.put("Userid", acc);
                for (String k : PROFILE) r.put(k, "");
                setProfile(r, p, f);
                table("profiles").add(r);
                return msg(true, "Profile saved");
            }
            case "UpdateProfile": {
                Map<String, String> r = first("profiles", "Id", v(p, "Id"));
                if (r == null) return msg(false, "Unknown profile");
                if (p.containsKey("Name") && v(p, "Name").trim().isEmpty()) return msg(false, "Name is required");
                setProfile(r, p, f);
                return msg(true, "Profile updated");
            }
            case "Get_DirectoryTest": {
                List<Map<String, String>> found = new ArrayList<>();
                Integer from = num(v(p, "AgeFrom")), to = num(v(p, "AgeTo"));
                next:
                for (Map<String, String> r : table("profiles")) {
                    for (String[] d : DIRECTORY) {
                        String want = v(p, d[0]).trim();
                        if (!want.isEmpty() && !want.equalsIgnoreCase(v(r, d[1]).trim())) continue next;
                    }
                    String name = v(p, "Name").trim().toLowerCase();
                    if (!name.isEmpty() && !v(r, "Name").toLowerCase().contains(name)) continue;
                    if (v(p, "Matrimonny").equalsIgnoreCase("true") && !v(r, "MatrimonyRegister").equals("true")) continue;
                    if (from != null || to != null) {
                        Integer age = age(v(r, "Birthdate"));
                        if (age == null || (from != null && age < from) || (to != null && age > to)) continue;
                    }
                    found.add(r);
                }
                return arr(page(found, v(p, "page")));
            }

            // posts
            case "Get_MenuPostTest": return posts(page(newestFirst(where("posts", "Category", v(p, "MenuID")), "ID"), v(p, "page")), v(p, "UserID"));
            case "GetMyPost": return posts(newestFirst(where("posts", "UserID", v(p, "UserID")), "ID"), v(p, "UserID"));
            case "AddPost": {
                if (first("accounts", "Id", v(p, "UserID")) == null) return msg(false, "Unknown user");
                String miss = missing(p, "MenuID", "Title", "Description");
                if (miss != null) return msg(false, miss + " is required");
                Map<String, String> r = add("posts", "ID", p, f, "Posts", "Photo", "UserID", "Title", "Description", "District", "Taluka", "ContactNo", "Email", "Website", "Address");
                r.put("Category", v(p, "MenuID"));
                r.put("CreationDate", LocalDate.now() + "T00:00:00");
                return msg(true, "Post added");
            }
            case "AddLike":
            case "RemoveLike": {
                if (first("posts", "ID", v(p, "PostID")) == null) return msg(false, "Unknown post");
                List<Map<String, String>> likes = table("likes");
                for (Iterator<Map<String, String>> it = likes.iterator(); it.hasNext(); ) {
                    Map<String, String> l = it.next();
                    if (l.get("UserID").equals(v(p, "UserID")) && l.get("PostID").equals(v(p, "PostID"))) it.remove();
                }
                if (ep.equals("AddLike")) {
                    Map<String, String> l = new LinkedHashMap<>();
                    l.put("UserID", v(p, "UserID"));
                    l.put("PostID", v(p, "PostID"));
                    likes.add(l);
                }
                return msg(true, ep.equals("AddLike") ? "Liked" : "Like removed");
            }
            case "DeleteMyPost": {
                Map<String, String> post = first("posts", "ID", v(p, "PostID"));
                if (post == null) return msg(false, "Unknown post");
                table("posts").remove(post);
                table("likes").removeAll(where("likes", "PostID", post.get("ID")));
                return msg(true, "Post deleted");
            }

            // vadis, committees, death notices
            case "GetWadi": return arr(table("wadis"));
            case "AddWadi": {
                String miss = missing(p, "WadiName", "District", "Taluka", "Gaam", "ContactNo");
                if (miss != null) return msg(false, miss + " is required");
                add("wadis", "ID", p, f, "Committee", "Photo", "UserID", "WadiName", "Gaam", "District", "Taluka", "ContactNo");
                return msg(true, "Vadi added");
            }
            case "GetWadiMember": return arr(where("wadiMembers", "WadiID", v(p, "Id")));
            case "AddWadiMember": {
                if (first("wadis", "ID", v(p, "WadiId")) == null) return msg(false, "Unknown vadi");
                String miss = missing(p, "Name", "Designation", "ContactNo");
                if (miss != null) return msg(false, miss + " is required");
                add("wadiMembers", "ID", p, f, "Committee", "Photo", "Name", "Designation", "ContactNo").put("WadiID", v(p, "WadiId"));
                return msg(true, "Member added");
            }
            case "GetCommittee": return arr(table("committees"));
            case "AddCommittee": {
                String miss = missing(p, "CommitteeName", "ContactNo");
                if (miss != null) return msg(false, miss + " is required");
                add("committees", "Id", p, f, "Committee", "CommitteeLogo", "CommitteeName", "City", "Taluka", "Gaam", "ContactNo", "Designation").put("Status", "true");
                return msg(true, "Committee added");
            }
            case "GetCommitteeDetail": return arr(where("committeeMembers", "CommitteeId", v(p, "Id")));
            case "AddCommitteeDetail": {
                if (first("committees", "Id", v(p, "CommitteeId")) == null) return msg(false, "Unknown committee");
                String miss = missing(p, "Name", "Designation", "ContactNo");
                if (miss != null) return msg(false, miss + " is required");
                add("committeeMembers", "Id", p, f, "Committee", "Photograph", "CommitteeId", "Name", "Designation", "City", "Taluka", "Gaam", "ContactNo");
                return msg(true, "Member added");
            }
            case "Get_AvsanNondh": return arr(newestFirst(table("avasan"), "Id"));
            case "AddAvasan": {
                String miss = missing(p, "Name", "DeathDate");
                if (miss != null) return msg(false, miss + " is required");
                Map<String, String> r = add("avasan", "Id", p, f, "Avasan", "Photo", "Name", "Description", "DeathDate", "Age", "Native", "FamilyMember", "MobileNo");
                r.put("DeathDate", inDate(r.get("DeathDate")));
                r.put("CreationDate", LocalDate.now() + "T00:00:00");
                return msg(true, "Notice added");
            }

            // gallery, links, ads
            case "GetGallery": return arr(table("galleries"));
            case "GetGalleryPhotos": return arr(where("galleryPhotos", "GalleryId", v(p, "Id")), "Photos");
            case "GetWebsite": return arr(table("websites"), "URL", "Website1");
            case "GetShopping": return arr(table("shopping"), "URL", "Website");
            case "GetAds": {
                JSONArray a = new JSONArray();
                for (Map<String, String> r : table("ads")) a.put(mainUrl() + "Content/Ads/" + r.get("File"));
                return a;
            }
        }
        return null;
    }

    private void setProfile(Map<String, String> r, Map<String, String> p, Map<String, String> f) throws Exception {
        for (String k : PROFILE) if (p.containsKey(k) && !k.equals("Picture")) r.put(k, p.get(k));
        r.put("Birthdate", inDate(r.get("Birthdate")));
        r.put("Private", String.valueOf(r.get("Private").equalsIgnoreCase("true")));
        r.put("MatrimonyRegister", String.valueOf(r.get("MatrimonyRegister").equalsIgnoreCase("true")));
        String pic = upload("Profiles", p, f);
        if (pic != null) r.put("Picture", pic);
    }

    private JSONArray posts(List<Map<String, String>> list, String userId) throws Exception {
        JSONArray a = new JSONArray();
        for (Map<String, String> r : list) {
            JSONObject o = new JSONObject(r);
            List<Map<String, String>> likes = where("likes", "PostID", r.get("ID"));
            boolean liked = false;
            for (Map<String, String> l : likes) liked |= !userId.isEmpty() && l.get("UserID").equals(userId);
            Map<String, String> poster = self(r.get("UserID"));
            o.put("Count", String.valueOf(likes.size())).put("Liked", String.valueOf(liked)).put("UserName", poster == null ? "" : poster.get("Name"));
            a.put(o);
        }
        return a;
    }

    /** Adds a row of the given keys as sent, with a new id and the uploaded Picture (or "") under photoKey. */
    private Map<String, String> add(String t, String idKey, Map<String, String> p, Map<String, String> f, String folder, String photoKey, String... keys) throws Exception {
        Map<String, String> r = new LinkedHashMap<>();
        r.put(idKey, nextId(t, idKey));
        for (String k : keys) r.put(k, v(p, k));
        String pic = upload(folder, p, f);
        r.put(photoKey, pic == null ? "" : pic);
        table(t).add(r);
        return r;
    }

    private String upload(String folder, Map<String, String> p, Map<String, String> f) throws Exception {
        String tmp = f.get("Picture");
        if (tmp == null || tmp.isEmpty()) return null;
        byte[] bytes = Files.readAllBytes(Paths.get(tmp));
        String orig = v(p, "Picture").toLowerCase(), ext = orig.matches(".*\\.[a-z0-9]{1,5}") ? orig.substring(orig.lastIndexOf('.')) : ".jpg";
        String name = "u" + (++uploadSeq) + ext;
        uploads.put(folder + "/" + name, bytes);
        return name;
    }

    private Response content(String path) throws Exception {
        byte[] b = uploads.get(path);
        File file = new File(baseDir, "data/Content/" + path);
        if (b == null && !path.contains("..") && file.isFile()) b = Files.readAllBytes(file.toPath());
        if (b == null) return newFixedLengthResponse(Response.Status.NOT_FOUND, MIME_PLAINTEXT, "Not found: " + path);
        String lower = path.toLowerCase();
        String mime = lower.endsWith(".png") ? "image/png" : lower.endsWith(".jpg") || lower.endsWith(".jpeg") ? "image/jpeg" : "application/octet-stream";
        return newFixedLengthResponse(Response.Status.OK, mime, new ByteArrayInputStream(b), b.length);
    }

    // ---- small helpers ----

    private List<Map<String, String>> table(String name) {
        List<Map<String, String>> t = tables.get(name);
        if (t == null) tables.put(name, t = new ArrayList<>());
        return t;
    }

    private List<Map<String, String>> where(String t, String key, String value) {
        List<Map<String, String>> out = new ArrayList<>();
        for (Map<String, String> r : table(t)) if (value.equals(r.get(key))) out.add(r);
        return out;
    }

    private Map<String, String> first(String t, String key, String value) {
        List<Map<String, String>> l = where(t, key, value);
        return l.isEmpty() ? null : l.get(0);
    }

    private Map<String, String> self(String accountId) {
        for (Map<String, String> r : where("profiles", "Userid", accountId)) if ("self".equalsIgnoreCase(r.get("Relation"))) return r;
        return null;
    }

    private String nextId(String t, String key) {
        int max = 0;
        for (Map<String, String> r : table(t)) {
            Integer n = num(v(r, key));
            if (n != null) max = Math.max(max, n);
        }
        return String.valueOf(max + 1);
    }

    private JSONArray distinct(String t, String key, String whereKey, String whereValue) {
        Set<String> s = new LinkedHashSet<>();
        for (Map<String, String> r : whereKey == null ? table(t) : where(t, whereKey, whereValue)) s.add(r.get(key));
        return new JSONArray(s);
    }

    private static JSONArray arr(List<Map<String, String>> rows, String... keys) throws Exception {
        JSONArray a = new JSONArray();
        for (Map<String, String> r : rows) {
            JSONObject o = new JSONObject();
            for (String k : keys.length == 0 ? r.keySet().toArray(new String[0]) : keys) o.put(k, v(r, k));
            a.put(o);
        }
        return a;
    }

    private static List<Map<String, String>> newestFirst(List<Map<String, String>> rows, String idKey) {
        List<Map<String, String>> out = new ArrayList<>(rows);
        Collections.sort(out, (x, y) -> Integer.compare(Integer.parseInt(y.get(idKey)), Integer.parseInt(x.get(idKey))));
        return out;
    }

    /** Pages are numbered from 1, as AllPost and ActivityPersonList count them. */
    private static List<Map<String, String>> page(List<Map<String, String>> rows, String page) {
        Integer n = num(page);
        int from = (n == null || n < 1 ? 0 : n - 1) * PAGE_SIZE;
        return from >= rows.size() ? new ArrayList<Map<String, String>>() : rows.subList(from, Math.min(rows.size(), from + PAGE_SIZE));
    }

    private static String missing(Map<String, String> p, String... keys) {
        for (String k : keys) if (v(p, k).trim().isEmpty()) return k;
        return null;
    }

    /** Forms send dd-MM-yyyy; replies carry yyyy-MM-ddT00:00:00. */
    private static String inDate(String s) {
        try {
            return LocalDate.parse(s.trim(), DateTimeFormatter.ofPattern("dd-MM-yyyy")) + "T00:00:00";
        } catch (Exception e) {
            return s.matches("\\d{4}-\\d{2}-\\d{2}.*") ? s.substring(0, 10) + "T00:00:00" : s;
        }
    }

    private static Integer age(String birth) {
        try {
            return Period.between(LocalDate.parse(birth.substring(0, 10)), LocalDate.now()).getYears();
        } catch (Exception e) {
            return null;
        }
    }

    private static Integer num(String s) {
        try {
            return Integer.valueOf(s.trim());
        } catch (Exception e) {
            return null;
        }
    }

    private static String v(Map<String, String> m, String key) {
        String s = m.get(key);
        return s == null ? "" : s;
    }

    private static JSONObject msg(boolean ok, String message) throws Exception {
        return new JSONObject().put("success", String.valueOf(ok)).put("message", message);
    }

    private static Response json(Response.Status status, Object body) {
        return newFixedLengthResponse(status, "application/json; charset=utf-8", body.toString());
    }
}
