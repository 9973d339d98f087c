// Stand-in for the site's access-control web service: an in-memory site (people, cards, controllers,
// events) that answers the service's methods. Test and demo use only; no controller is ever driven.
package standin.service;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.function.Function;

/**
 * The site behind the stand-in service. {@link #call} runs one method and returns its result XML:
 * root {@code <Root>}, {@code <ErrCode>} first (0 = success), rows as {@code <Item>} (as
 * {@code <Group>} with attributes for GetAccessSecurityGroups), values escaped as XML text.
 * Error codes: -1 bad AppKey/ValidCode, -2 unknown id, -3 controller offline,
 * -4 unknown person, -5 bad value, -6 card number held by another person, -7 person has no card.
 */
public class Site {
    /** The one user; ValidCode = hex MD5(TimeStamp + PASSWORD). */
    public static final String USER = "Administrator", PASSWORD = "admin123";
    static final int DOOR = 1, OUTPUT = 3, ZONE = 5;
    static final long PULSE_MS = 5000;
    private static final DateTimeFormatter EV_TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    private static final Set<String> METHODS = Set.of("UserLogin", "GetDepartments", "GetGroups", "GetAreas",
            "GetAreaGroupPersonNum", "GetPersonCardInfosByDeptID", "GetPersonCardInfosByDeptID2", "PersonOperations",
            "DeletePersonInfo", "EditPersonnelCardOperations", "PersonnelCardOperations", "GetAccessSecurityGroups",
            "GetPersonAccessSecurityGroups", "OperatePersonSecurityGroupID", "GetControllers", "GetControllerDots",
            "ChangeOneDotStatus", "GetTransCardRealTimeLog", "GetTransEventRealTimeLog", "GetTransCardLogPagination",
            "GetTransEventLogPagination");
    /** Item fields of a person, in the order they are sent. */
    private static final String[] PERSON_FIELDS = {"PersonnelID", "Name", "DeptID", "DeptName", "GroupID", "GroupName",
            "LastName", "FirstName", "PersonnelCode", "Gender", "IDCard", "Birthday", "Marriage", "Nativeplace", "Nation",
            "AccessionDate", "DimissionDate", "Duty", "Diploma", "School", "Speciality", "Address", "Phone", "Email",
            "Remark", "FloorNumber", "HasPhoto", "Photo", "IsLose", "IsStop", "Balance", "CardNo", "EndTime", "AreaID",
            "AreaName", "CardPINID", "IsTemp", "IsSpecial", "IsFirst", "IsArea", "Deactivate", "DeactivateDays",
            "LastCardEVTime", "CardPIN", "SuperCardPIN", "TempCardStartTime", "TempCardEndTime", "CustomID", "IsVisitor",
            "MeetingPerson", "Purpose"};
    /** PersonOperations parameters stored as person fields (NativePlace is stored as Nativeplace). */
    private static final String[] PERSON_PARAMS = {"DeptID", "GroupID", "LastName", "FirstName", "PersonnelCode",
            "Gender", "IDCard", "Birthday", "Marriage", "NativePlace", "Nation", "AccessionDate", "DimissionDate", "Duty",
            "Diploma", "School", "Speciality", "Address", "Phone", "Email", "Remark", "FloorNumber", "HasPhoto", "IsLose",
            "IsStop", "IsVisitor", "MeetingPerson", "Purpose", "Photo"};
    private static final String[] CARD_PARAMS = {"EndTime", "AreaID", "CardPINID", "IsTemp", "IsSpecial", "IsFirst",
            "IsArea", "Deactivate", "DeactivateDays", "LastCardEVTime", "CardPIN", "SuperCardPIN", "TempCardStartTime",
            "TempCardEndTime", "CustomID"};
    private static final Set<String> FLAGS = Set.of("Marriage", "HasPhoto", "IsLose", "IsStop", "IsVisitor", "IsTemp",
            "IsSpecial", "IsFirst", "IsArea", "Deactivate");
    private static final Set<String> NUMBERS = Set.of("DeptID", "GroupID", "FloorNumber", "AreaID", "CardPINID",
            "DeactivateDays", "CustomID");
    private static final Map<String, String> CARD_DEFAULTS = Map.ofEntries(Map.entry("CardNo", ""),
            Map.entry("EndTime", ""), Map.entry("AreaID", "0"), Map.entry("CardPINID", "0"), Map.entry("IsTemp", "False"),
            Map.entry("IsSpecial", "False"), Map.entry("IsFirst", "False"), Map.entry("IsArea", "True"),
            Map.entry("Deactivate", "False"), Map.entry("DeactivateDays", "30"), Map.entry("LastCardEVTime", ""),
            Map.entry("CardPIN", ""), Map.entry("SuperCardPIN", ""), Map.entry("TempCardStartTime", ""),
            Map.entry("TempCardEndTime", ""), Map.entry("CustomID", "0"), Map.entry("IsLose", "False"),
            Map.entry("IsStop", "False"));

    record Dept(int id, String code, String name, String director, int parent) {}
    record Area(int id, String eng, String chs, String cht) {}
    record Ctrl(int line, String lineName, int dpu, String name, String ip, boolean online) {}

    static final class Dot {
        final Ctrl c; final int id, type, lock; final String name; int state; long pulseUntil;
        Dot(Ctrl c, int id, String name, int type, int state, int lock) {
            this.c = c; this.id = id; this.name = name; this.type = type; this.state = state; this.lock = lock;
        }
        int state(long now) { return pulseUntil > now ? 1 : state; }
    }

    static final class Person {
        final int id; final Map<String, String> f = new HashMap<>(); final Set<Integer> rights = new TreeSet<>();
        Person(int id) { this.id = id; }
        String get(String k) { return f.getOrDefault(k, ""); }
        boolean hasCard() { String c = get("CardNo"); return !c.isEmpty() && !c.equals("0"); }
    }

    static final class Event {
        final int id, line, dpu, dot, personnelId; final LocalDateTime time; final String cardNo, names;
        final Map<String, String> f = new LinkedHashMap<>();
        Event(int id, LocalDateTime time, Ctrl c, Dot d, int personnelId, String cardNo, String names) {
            this.id = id; this.time = time; line = c.line(); dpu = c.dpu(); dot = d == null ? 0 : d.id;
            this.personnelId = personnelId; this.cardNo = cardNo; this.names = names.toLowerCase();
            f.put("EVTime", EV_TIME.format(time)); f.put("LineID", "" + line); f.put("LineName", c.lineName());
            f.put("DPUID", "" + dpu); f.put("DPUName", c.name()); f.put("DotID", "" + dot);
            f.put("DotName", d == null ? "" : d.name);
        }
    }

    private final Map<String, String> users = Map.of(USER, PASSWORD);
    private final Map<Integer, Dept> depts = new TreeMap<>();
    private final Map<Integer, String> groups = new TreeMap<>(), securityGroups = new TreeMap<>();
    private final Map<Integer, Area> areas = new TreeMap<>();
    private final Map<Integer, Person> persons = new TreeMap<>();
    private final List<Ctrl> ctrls = new ArrayList<>();
    private final List<Dot> dots = new ArrayList<>();
    private final List<Event> cardEvents = new ArrayList<>(), deviceEvents = new ArrayList<>();
    private int nextPerson = 1, nextCardEvent = 1, nextDeviceEvent = 1;

    public Site() { seed(LocalDateTime.now().withNano(0)); }

    private void seed(LocalDateTime now) {
        for (Dept d : List.of(new Dept(1, "0001", "Head Office", "Robert King", 0),
                new Dept(2, "0002", "Factory", "Helen Ford", 0), new Dept(3, "0001001", "Finance", "Alice Moore", 1),
                new Dept(4, "0001002", "IT", "David Lee", 1), new Dept(5, "0002001", "Workshop", "Chris Hall", 2)))
            depts.put(d.id(), d);
        groups.putAll(Map.of(1, "Staff", 2, "Managers", 3, "Contractors"));
        areas.put(1, new Area(1, "Main Building", "Main Building CHS", "Main Building CHT"));
        areas.put(2, new Area(2, "Warehouse", "Warehouse CHS", "Warehouse CHT"));
        securityGroups.putAll(Map.of(1, "All Doors", 2, "Office Doors", 3, "Warehouse Doors"));

        Ctrl c1 = new Ctrl(1, "Line 1", 1, "Main Entrance", "192.168.1.101", true);
        Ctrl c2 = new Ctrl(1, "Line 1", 2, "Warehouse Gate", "192.168.1.102", false);
        ctrls.addAll(List.of(c1, c2));
        dots.addAll(List.of(new Dot(c1, 1, "Front Door", DOOR, 0, 96), new Dot(c1, 2, "Side Door", DOOR, 0, 97),
                new Dot(c1, 33, "Lobby Zone", ZONE, 1, 0), new Dot(c1, 96, "Front Door Lock", OUTPUT, 0, 0),
                new Dot(c1, 97, "Side Door Lock", OUTPUT, 0, 0), new Dot(c2, 1, "Gate Door", DOOR, 0, 96),
                new Dot(c2, 2, "Dock Door", DOOR, 0, 97), new Dot(c2, 96, "Gate Door Lock", OUTPUT, 0, 0),
                new Dot(c2, 97, "Dock Door Lock", OUTPUT, 0, 0)));

        seedPerson("Smith", "John", "Male", 3, 1, "1000001", 1, 1, 2);
        seedPerson("Jones", "Mary", "Female", 4, 2, "1000002", 1, 1);
        seedPerson("Brown", "Peter", "Male", 1, 2, "1000003", 2, 1, 3);
        seedPerson("Green", "Linda", "Female", 5, 3, "1000004", 2, 3).f.put("IsLose", "True");
        seedPerson("White", "Tom", "Male", 2, 1, "1000005", 2).f.put("IsStop", "True");
        seedPerson("Black", "Anna", "Female", 4, 1, "", 0);

        LocalDateTime start = now.minusDays(5);
        for (int i = 0; i < 30; i++) {
            Dot d = i % 7 == 5 ? dot(c2, 1) : dot(c1, 1 + i % 2);
            logCard(start.plusMinutes(i * 238L + i * 37 % 50), d, i == 17 ? "3000999" : "100000" + (1 + i % 5));
        }
        logDevice(now.minusHours(118), c2, null, "101", "Controller online", "");
        logDevice(now.minusHours(101), dot(c1, 1), "201", "Door held open", "");
        logDevice(now.minusHours(86), dot(c2, 1), "202", "Door forced open", "");
        logDevice(now.minusHours(70), dot(c1, 33), "301", "Remote arm", "By " + USER);
        logDevice(now.minusHours(69), dot(c1, 33), "302", "Remote disarm", "By " + USER);
        logDevice(now.minusHours(50), dot(c1, 2), "401", "Remote open door", "By " + USER);
        logDevice(now.minusHours(31), dot(c2, 2), "201", "Door held open", "");
        logDevice(now.minusHours(12), c2, null, "102", "Controller offline", "");
        logDevice(now.minusHours(2), dot(c1, 1), "201", "Door held open", "");
    }

    private Person seedPerson(String last, String first, String gender, int dept, int group, String card, int area,
                              int... rights) {
        Person p = newPerson();
        int n = p.id;
        p.f.putAll(Map.of("LastName", last, "FirstName", first, "Gender", gender, "DeptID", "" + dept, "GroupID",
                "" + group, "IDCard", "ID" + (48210 + n * 7), "Birthday", (1975 + 3 * n) + "-0" + n + "-1" + n,
                "AccessionDate", (2012 + n) + "-03-01", "Phone", "555-010" + n, "Email",
                first.toLowerCase() + "." + last.toLowerCase() + "@example.com"));
        p.f.putAll(Map.of("Duty", n % 2 == 0 ? "Engineer" : "Clerk", "Address", n + " Example Street",
                "Marriage", n % 2 == 0 ? "True" : "False", "Nation", "Example", "Nativeplace", "Example City"));
        if (!card.isEmpty()) p.f.putAll(Map.of("CardNo", card, "EndTime", "2030-12-31", "AreaID", "" + area,
                "CardPIN", "0000", "SuperCardPIN", "00000000", "CardPINID", "" + n));
        for (int r : rights) p.rights.add(r);
        return p;
    }

    private Person newPerson() {
        Person p = new Person(nextPerson++);
        p.f.putAll(CARD_DEFAULTS);
        p.f.putAll(Map.of("DeptID", "0", "GroupID", "0", "Marriage", "False", "HasPhoto", "False", "FloorNumber", "0",
                "Balance", "0", "IsVisitor", "False", "PersonnelCode", String.format("E%04d", p.id)));
        persons.put(p.id, p);
        return p;
    }

    // ---------------------------------------------------------------- dispatch

    /** Runs one method; null when the method is unknown (the server answers with a SOAP fault). */
    public synchronized String call(String method, Map<String, String> q) {
        if (!METHODS.contains(method)) return null;
        if (!authorized(q)) return root(-1, "");
        switch (method) {
            case "UserLogin": return root(0, "");
            case "GetDepartments": return getDepartments(num(q, "DeptID", -1));
            case "GetGroups": return items(groups.keySet(), num(q, "GroupID", -1), id -> el("GroupID", id) + el("GroupName", groups.get(id)));
            case "GetAreas": return items(areas.keySet(), num(q, "AreaID", -1), id -> el("AreaID", id)
                    + el("AreaEngName", areas.get(id).eng()) + el("AreaCHSName", areas.get(id).chs()));
            case "GetAreaGroupPersonNum": return areaGroupPersonNum(num(q, "AreaID", -1), num(q, "GroupID", -1));
            case "GetPersonCardInfosByDeptID": case "GetPersonCardInfosByDeptID2": return personList(q);
            case "PersonOperations": return personOperations(q);
            case "DeletePersonInfo": return persons.remove(num(q, "PersonnelID", -1)) == null ? root(-4, "") : root(0, "");
            case "EditPersonnelCardOperations": return editCard(q);
            case "PersonnelCardOperations": return cardOperation(num(q, "Type", 0), persons.get(num(q, "PersonnelID", -1)));
            case "GetAccessSecurityGroups": return securityGroups(num(q, "SecurityGroupID", 0));
            case "GetPersonAccessSecurityGroups": return personSecurityGroups(persons.get(num(q, "PersonnelID", -1)));
            case "OperatePersonSecurityGroupID": return operateSecurityGroup(q);
            case "GetControllers": return controllers(num(q, "LineID", -1), num(q, "DpuID", -1));
            case "GetControllerDots": return controllerDots(num(q, "LineID", -1), num(q, "DpuID", -1), num(q, "DotID", -1));
            case "ChangeOneDotStatus": return changeDot(q);
            case "GetTransCardRealTimeLog": return realTime(cardEvents, q);
            case "GetTransEventRealTimeLog": return realTime(deviceEvents, q);
            case "GetTransCardLogPagination": return page(filter(cardEvents, q), q, this::eventItem, true);
            default: return page(filter(deviceEvents, q), q, this::eventItem, true);
        }
    }

    private boolean authorized(Map<String, String> q) {
        String password = users.get(q.getOrDefault("AppKey", ""));
        return password != null && md5(q.getOrDefault("TimeStamp", "") + password)
                .equalsIgnoreCase(q.getOrDefault("ValidCode", "").trim());
    }

    static String md5(String s) {
        try {
            StringBuilder b = new StringBuilder();
            for (byte x : java.security.MessageDigest.getInstance("MD5").digest(s.getBytes(java.nio.charset.StandardCharsets.UTF_8)))
                b.append(String.format("%02x", x & 0xff));
            return b.toString();
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    // ---------------------------------------------------------------- people and cards

    private String getDepartments(int deptId) {
        StringBuilder b = new StringBuilder();
        depts.values().stream().filter(d -> deptId <= 0 || d.id() == deptId)
                .sorted((x, y) -> x.code().compareTo(y.code())).forEach(d -> {
            Dept parent = depts.get(d.parent());
            long count = persons.values().stream().filter(p -> p.get("DeptID").equals("" + d.id())).count();
            b.append("<Item>").append(el("DeptID", d.id())).append(el("DeptCode", d.code())).append(el("DeptName", d.name()))
                    .append(el("Director", d.director())).append(el("ParentDeptID", d.parent()))
                    .append(el("ParentDeptCode", parent == null ? "" : parent.code()))
                    .append(el("ParentDeptName", parent == null ? "" : parent.name()))
                    .append(el("PersonNum", count)).append(el("Remark", "")).append("</Item>");
        });
        return root(0, b.toString());
    }

    private String areaGroupPersonNum(int areaId, int groupId) {
        StringBuilder b = new StringBuilder();
        for (Area a : areas.values())
            for (int g : groups.keySet()) {
                if (areaId > 0 && a.id() != areaId || groupId > 0 && g != groupId) continue;
                long n = persons.values().stream().filter(p -> p.hasCard() && p.get("AreaID").equals("" + a.id())
                        && p.get("GroupID").equals("" + g)).count();
                if (n > 0) b.append("<Item>").append(el("AreaID", a.id())).append(el("AreaENGName", a.eng()))
                        .append(el("AreaCHSName", a.chs())).append(el("AreaCHTName", a.cht())).append(el("GroupID", g))
                        .append(el("GroupName", groups.get(g))).append(el("PersonNum", n)).append("</Item>");
            }
        return root(0, b.toString());
    }

    private String personList(Map<String, String> q) {
        int deptId = num(q, "DeptID", -1);
        boolean sub = flag(q.get("IncludeSubDept")), photo = flag(q.get("IsReturnPhoto"));
        Dept dept = depts.get(deptId);
        String name = q.getOrDefault("PersonnelName", "").trim().toLowerCase();
        List<Person> rows = new ArrayList<>();
        for (Person p : persons.values()) {
            Dept pd = depts.get(num(p.f, "DeptID", 0));
            boolean inDept = deptId == -1 || p.get("DeptID").equals("" + deptId)
                    || sub && dept != null && pd != null && pd.code().startsWith(dept.code());
            String names = (fullName(p) + " " + p.get("FirstName") + " " + p.get("LastName")).toLowerCase();
            if (inDept && names.contains(name)) rows.add(p);
        }
        return page(rows, q, p -> personItem(p, photo), false);
    }

    private String personItem(Person p, boolean photo) {
        Dept d = depts.get(num(p.f, "DeptID", 0));
        Area a = p.hasCard() ? areas.get(num(p.f, "AreaID", 0)) : null;
        StringBuilder b = new StringBuilder("<Item>");
        for (String k : PERSON_FIELDS) {
            String v = switch (k) {
                case "PersonnelID" -> "" + p.id;
                case "Name" -> fullName(p);
                case "DeptName" -> d == null ? "" : d.name();
                case "GroupName" -> groups.getOrDefault(num(p.f, "GroupID", 0), "");
                case "AreaName" -> a == null ? "" : a.eng();
                case "Photo" -> photo ? p.get("Photo") : "";
                default -> p.get(k);
            };
            b.append(el(k, v));
        }
        return b.append("</Item>").toString();
    }

    private static String fullName(Person p) { return (p.get("FirstName") + " " + p.get("LastName")).trim(); }

    private String personOperations(Map<String, String> q) {
        int type = num(q, "Type", 0);
        Person p;
        if (type == 1) p = newPerson();
        else if (type == 2) p = persons.get(num(q, "PersonnelID", -1));
        else return root(-5, "");
        if (p == null) return root(-4, "");
        for (String k : PERSON_PARAMS) if (q.containsKey(k)) put(p, k.equals("NativePlace") ? "Nativeplace" : k, q.get(k));
        if (p.get("PersonnelCode").isEmpty()) p.f.put("PersonnelCode", String.format("E%04d", p.id));
        if (p.get("Photo").equals("0")) p.f.put("Photo", "");
        return root(0, el("PersonnelID", p.id));
    }

    private static void put(Person p, String k, String v) {
        v = v == null ? "" : clean(v).trim();
        if (FLAGS.contains(k)) v = flag(v) ? "True" : "False";
        else if (NUMBERS.contains(k)) v = "" + num(Map.of(k, v), k, 0);
        p.f.put(k, v);
    }

    private String editCard(Map<String, String> q) {
        int type = num(q, "Type", 0);
        Person p = persons.get(num(q, "PersonnelID", -1));
        String card = clean(q.getOrDefault("CardNo", "")).trim();
        if (type != 1 && type != 2) return root(-5, "");
        if (p == null) return root(-4, "");
        if (card.isEmpty() || card.equals("0")) return root(-5, "");
        for (Person o : persons.values()) if (o != p && o.get("CardNo").equals(card)) return root(-6, "");
        if (type == 1) { p.f.put("IsLose", "False"); p.f.put("IsStop", "False"); }
        p.f.put("CardNo", card);
        for (String k : CARD_PARAMS) if (q.containsKey(k)) put(p, k, q.get(k));
        return root(0, "");
    }

    private String cardOperation(int type, Person p) {
        if (type < 3 || type > 7) return root(-5, "");
        if (p == null) return root(-4, "");
        if (!p.hasCard()) return root(-7, "");
        switch (type) {
            case 3 -> p.f.putAll(CARD_DEFAULTS);
            case 4, 5 -> p.f.put("IsLose", type == 4 ? "True" : "False");
            default -> p.f.put("IsStop", type == 7 ? "True" : "False");
        }
        return root(0, "");
    }

    private String securityGroups(int id) {
        StringBuilder b = new StringBuilder();
        securityGroups.forEach((k, v) -> {
            if (id <= 0 || k == id) b.append("<Group SecurityGroupID=\"").append(k).append("\" SecurityGroupName=\"")
                    .append(escape(clean(v))).append("\"/>");
        });
        return root(0, b.toString());
    }

    private String personSecurityGroups(Person p) {
        if (p == null) return root(-4, "");
        StringBuilder b = new StringBuilder();
        for (int g : p.rights) b.append("<Item>").append(el("PersonnelID", p.id)).append(el("SecurityGroupID", g))
                .append(el("SecurityGroupName", securityGroups.get(g))).append("</Item>");
        return root(0, b.toString());
    }

    private String operateSecurityGroup(Map<String, String> q) {
        int type = num(q, "Type", 0), group = num(q, "SecurityGroupID", -1);
        Person p = persons.get(num(q, "PersonnelID", -1));
        if (type != 1 && type != 2) return root(-5, "");
        if (p == null) return root(-4, "");
        if (!securityGroups.containsKey(group)) return root(-2, "");
        if (type == 1) p.rights.add(group); else p.rights.remove(group);
        return root(0, "");
    }

    // ---------------------------------------------------------------- controllers and dots

    private boolean matches(Ctrl c, int line, int dpu) { return (line <= 0 || c.line() == line) && (dpu <= 0 || c.dpu() == dpu); }

    private String controllers(int line, int dpu) {
        StringBuilder b = new StringBuilder();
        for (Ctrl c : ctrls) if (matches(c, line, dpu))
            b.append("<Item>").append(el("LineID", c.line())).append(el("LineName", c.lineName())).append(el("DPUID", c.dpu()))
                    .append(el("DPUName", c.name())).append(el("DpuIP", c.ip())).append(el("DoorCount", dots.stream().filter(d -> d.c == c && d.type == DOOR).count()))
                    .append(el("DpuType", 2)).append(el("Model", "GEN-2D")).append(el("Version", "V3.2"))
                    .append(el("HostName", "ACCESS-SERVER")).append(el("IsLiftCtrl", "False")).append(el("IsTimeCtrl", "False"))
                    .append(el("IsLinkCtrl", "False")).append(el("SupportTempCard", "True")).append(el("SupportSuperPIN", "True"))
                    .append(el("Connected", c.online() ? "True" : "False")).append("</Item>");
        return root(0, b.toString());
    }

    private String controllerDots(int line, int dpu, int dotId) {
        if (ctrls.stream().noneMatch(c -> matches(c, line, dpu))) return root(-2, "");
        long now = System.currentTimeMillis();
        StringBuilder b = new StringBuilder();
        for (Dot d : dots) if (matches(d.c, line, dpu) && (dotId <= 0 || d.id == dotId))
            b.append("<Item>").append(el("LineID", d.c.line())).append(el("LineName", d.c.lineName()))
                    .append(el("DPUID", d.c.dpu())).append(el("DPUName", d.c.name())).append(el("DotID", d.id))
                    .append(el("DotName", d.name)).append(el("DotType", d.type)).append(el("DotState", d.state(now)))
                    .append(el("DotByHand", 0)).append(el("SensorID", 0)).append(el("LockID", d.lock))
                    .append(el("OpenButtonID", 0)).append("</Item>");
        return root(0, b.toString());
    }

    private Dot dot(Ctrl c, int id) {
        for (Dot d : dots) if (d.c == c && d.id == id) return d;
        return null;
    }

    /** Status 1 opens a lock output / disarms a zone, 2 closes / arms; BacktoNormal 1 = pulse. */
    private String changeDot(Map<String, String> q) {
        Ctrl c = ctrls.stream().filter(x -> x.line() == num(q, "LineID", -1) && x.dpu() == num(q, "DpuID", -1))
                .findFirst().orElse(null);
        Dot d = c == null ? null : dot(c, num(q, "DotID", -1));
        int status = num(q, "Status", 0);
        if (d == null) return root(-2, "");
        if (!c.online()) return root(-3, "");
        if (status != 1 && status != 2) return root(-5, "");
        String by = "By " + clean(q.get("AppKey"));
        if (d.type == ZONE) {
            d.state = status;
            logDevice(LocalDateTime.now().withNano(0), d, status == 1 ? "302" : "301", status == 1 ? "Remote disarm" : "Remote arm", by);
            return root(0, "");
        }
        if (d.type != OUTPUT) return root(-5, "");
        Dot door = d;
        for (Dot x : dots) if (x.c == c && x.type == DOOR && x.lock == d.id) door = x;
        long now = System.currentTimeMillis();
        boolean pulse = status == 1 && flag(q.get("BacktoNormal"));
        d.state = status == 1 && !pulse ? 1 : 0;
        d.pulseUntil = pulse ? now + PULSE_MS : 0;
        logDevice(LocalDateTime.now().withNano(0), door, status == 1 ? "401" : "402",
                status == 1 ? "Remote open door" : "Remote close door", by);
        return root(0, "");
    }

    // ---------------------------------------------------------------- events

    /** Drops every card or device event, for tests of an empty list. */
    public synchronized void clearEvents(boolean card) { (card ? cardEvents : deviceEvents).clear(); }

    private void logCard(LocalDateTime t, Dot d, String cardNo) {
        Person p = persons.values().stream().filter(x -> x.get("CardNo").equals(cardNo)).findFirst().orElse(null);
        String[] ev = p == null ? new String[]{"3", "Unknown card"} : p.get("IsLose").equals("True")
                ? new String[]{"4", "Lost card"} : p.get("IsStop").equals("True") ? new String[]{"5", "Card disabled"}
                : new String[]{"1", "Access granted"};
        String first = p == null ? "" : p.get("FirstName"), last = p == null ? "" : p.get("LastName");
        Event e = new Event(nextCardEvent++, t, d.c, d, p == null ? 0 : p.id, cardNo, first + " " + last);
        Dept dept = p == null ? null : depts.get(num(p.f, "DeptID", 0));
        for (String[] kv : new String[][]{{"CardZN", "0"}, {"CardID", cardNo}, {"CardNO", cardNo},
                {"CardHex", String.format("%08X", Long.parseLong(cardNo))}, {"PersonnelID", "" + (p == null ? 0 : p.id)},
                {"PersonnelCode", p == null ? "" : p.get("PersonnelCode")}, {"LastName", last}, {"PersonnelName", first},
                {"Name", p == null ? "" : fullName(p)}, {"DeptName", dept == null ? "" : dept.name()}})
            e.f.put(kv[0], kv[1]);
        eventTail(e, ev[0], ev[1], d.c.name() + " " + d.name, "", true);
        cardEvents.add(e);
    }

    private void logDevice(LocalDateTime t, Dot d, String code, String name, String description) {
        logDevice(t, d.c, d, code, name, description);
    }

    private void logDevice(LocalDateTime t, Ctrl c, Dot d, String code, String name, String description) {
        Event e = new Event(nextDeviceEvent++, t, c, d, 0, "", "");
        eventTail(e, code, name, c.name() + (d == null ? "" : " " + d.name), description, false);
        deviceEvents.add(e);
    }

    private static void eventTail(Event e, String code, String name, String address, String description, boolean card) {
        e.f.put("EVCode", code);
        e.f.put("EVName", name);
        e.f.put("AddressName", address);
        if (card) { e.f.put("HaveCardPhoto", "False"); e.f.put("Manual", "False"); }
        e.f.put("EVStatus", "0");
        e.f.put("EVSeverity", code.startsWith("2") || code.equals("3") ? "2" : "1");
        for (String k : new String[]{"AckTime", "AckOPName", "EndTime", "EndOPName"}) e.f.put(k, "");
        e.f.put("Description", description);
    }

    private String eventItem(Event e) {
        StringBuilder b = new StringBuilder("<Item>");
        e.f.forEach((k, v) -> b.append(el(k, v)));
        return b.append("</Item>").toString();
    }

    /** Matching events, newest first. 0 or -1 in PersonnelID, LineID, DpuID, DotID means any. */
    private List<Event> filter(List<Event> src, Map<String, String> q) {
        LocalDateTime from = time(q.get("StartTime"), false), to = time(q.get("EndTime"), true);
        int person = num(q, "PersonnelID", 0), line = num(q, "LineID", 0), dpu = num(q, "DpuID", 0), dot = num(q, "DotID", 0);
        String name = q.getOrDefault("PersonnelName", "").trim().toLowerCase(), card = q.getOrDefault("CardNo", "").trim();
        List<Event> out = new ArrayList<>();
        for (int i = src.size() - 1; i >= 0; i--) {
            Event e = src.get(i);
            if (from != null && e.time.isBefore(from) || to != null && e.time.isAfter(to)) continue;
            if (person > 0 && e.personnelId != person || line > 0 && e.line != line || dpu > 0 && e.dpu != dpu
                    || dot > 0 && e.dot != dot || !e.names.contains(name) || !card.isEmpty() && !e.cardNo.equals(card)) continue;
            out.add(e);
        }
        return out;
    }

    private String realTime(List<Event> src, Map<String, String> q) {
        int after = num(q, "AutoID", 0), max = num(q, "Num", 0);
        List<Event> rows = new ArrayList<>();
        for (Event e : filter(src, q)) if (e.id > after && (max <= 0 || rows.size() < max)) rows.add(e);
        StringBuilder b = new StringBuilder(el("AutoID", rows.isEmpty() ? -1 : rows.get(0).id));
        for (Event e : rows) b.append(eventItem(e));
        return root(0, b.toString());
    }

    private static LocalDateTime time(String s, boolean end) {
        if (s == null || s.isBlank()) return null;
        s = s.trim().replace(' ', 'T');
        try {
            return s.length() == 10 ? LocalDate.parse(s).atTime(end ? LocalTime.of(23, 59, 59) : LocalTime.MIN)
                    : LocalDateTime.parse(s);
        } catch (DateTimeParseException e) {
            return null;
        }
    }

    // ---------------------------------------------------------------- XML helpers

    /** One page (PageIdx from 1) with TotalPage = ceil(rows / NumPerPage), and TotalRecord if asked. */
    private static <T> String page(List<T> rows, Map<String, String> q, Function<T, String> item, boolean totalRecord) {
        int per = num(q, "NumPerPage", 40), idx = Math.max(1, num(q, "PageIdx", 1));
        if (per <= 0) per = 40;
        int n = rows.size(), from = (int) Math.min((long) (idx - 1) * per, n), to = (int) Math.min((long) idx * per, n);
        StringBuilder b = new StringBuilder(el("TotalPage", (n + per - 1) / per));
        if (totalRecord) b.append(el("TotalRecord", n));
        for (T r : rows.subList(from, to)) b.append(item.apply(r));
        return root(0, b.toString());
    }

    private static String items(Set<Integer> ids, int want, Function<Integer, String> fields) {
        StringBuilder b = new StringBuilder();
        for (int id : ids) if (want <= 0 || id == want) b.append("<Item>").append(fields.apply(id)).append("</Item>");
        return root(0, b.toString());
    }

    private static String root(int err, String body) { return "<Root><ErrCode>" + err + "</ErrCode>" + body + "</Root>"; }

    private static String el(String name, Object value) { return "<" + name + ">" + escape(clean(value)) + "</" + name + ">"; }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    /** Drops the control characters, which may not appear in XML. */
    static String clean(Object value) {
        String s = value == null ? "" : value.toString();
        StringBuilder b = new StringBuilder(s.length());
        for (char c : s.toCharArray()) if (c >= 0x20 || c == '\t' || c == '\n') b.append(c);
        return b.toString();
    }

    static boolean flag(String v) {
        return v != null && (v.trim().equals("1") || v.trim().equalsIgnoreCase("true"));
    }

    private static int num(Map<String, String> q, String key, int dflt) {
        try {
            return Integer.parseInt(q.getOrDefault(key, "").trim());
        } catch (NumberFormatException e) {
            return dflt;
        }
    }
}
