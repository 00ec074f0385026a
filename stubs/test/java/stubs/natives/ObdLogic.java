package stubs.natives;

// Stand-in for the native library obd_logic (libobd_logic.so), which is not available: the
// in-memory state of one run and the helpers the Robolectric shadows of the JNI classes
// (com.syrozo.obd_logic_frame.jni.*) share. The shadows are registered for every test run in
// src/test/resources/robolectric.properties.
//
// What it does, as the Java side expects of the library:
//  - results of asynchronous calls are posted through the adapters' postMsg(kind, ptr); ptr names
//    a filled message kept in MESSAGES until the adapter's handler parses it (Parse* copies it
//    into the holder the handler passes);
//  - server requests are handed to AdapterNet.request (and so to OLMgrNet); their
//    AdapterNet.*_OnFinished results update this state and post the messages the app waits for;
//  - what the Java side hands in (account, vehicles, selection, settings) is kept here and
//    handed back by the getters;
//  - the vehicle-type catalogue comes from stubs/natives/vehicle_types.txt on the class path;
//  - while the data-channel log is on, each connection is logged to a file of the work folder.

import com.syrozo.obd_logic_frame.OLDataChunnelLogRecord;
import com.syrozo.obd_logic_frame.OLDelegateGlobalMsg;
import com.syrozo.obd_logic_frame.OLUuid;
import com.syrozo.obd_logic_frame.OLVehicleType;
import com.syrozo.obd_logic_frame.jni.JniCtrlLayer;
import com.syrozo.obd_logic_frame.mgr_net.OLNUserEncourageStatusInfo;
import com.syrozo.obd_logic_frame.mgr_net.OLNUserSecondaryInfo;
import com.syrozo.obd_logic_frame.mgr_net.OLNVehicleBaseInfo;
import com.syrozo.obd_logic_frame.mgr_net.OLNVehicleDevice;
import com.syrozo.obd_logic_frame.mgr_net.OLNVehicleDynaInfo;
import com.syrozo.obd_logic_frame.mgr_net.OLNVehicleInfo;
import com.syrozo.obd_logic_frame.mgr_net.OLNVehicleMaintainInfo;
import com.syrozo.obd_logic_frame.mgr_net.func_param.OLNReqFuncsParam;
import com.syrozo.obd_logic_frame.mgr_user.OLUserEncourageStatusInfo;
import com.syrozo.obd_logic_frame.mgr_user.OLUserScoreEncourageRecord;
import com.syrozo.obd_logic_frame.mgr_user.OLUserSecondaryInfo;
import com.syrozo.obd_logic_frame.mgr_user.OLVehicleBaseInfo;
import com.syrozo.obd_logic_frame.mgr_user.OLVehicleDeviceInfo;
import com.syrozo.obd_logic_frame.mgr_user.OLVehicleDynaInfo;
import com.syrozo.obd_logic_frame.mgr_user.OLVehicleInfo;
import com.syrozo.obd_logic_frame.mgr_user.OLVehicleMaintainInfo;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicLong;

public final class ObdLogic {
    private ObdLogic() {}

    // ---- posted messages and pending server requests -------------------------------------

    private static final AtomicLong NEXT_PTR = new AtomicLong(1);
    private static final Map<Long, Object> MESSAGES = new HashMap<>();
    /** ctx of a server request handed to AdapterNet -> what to do with its result */
    static final Map<Long, Object> REQUESTS = new HashMap<>();

    /** Keeps a filled message and returns the "pointer" postMsg carries for it. */
    static synchronized long keep(Object msg) {
        long ptr = NEXT_PTR.getAndIncrement();
        MESSAGES.put(ptr, msg);
        return ptr;
    }

    /** Parse*(ptr, holder): copies the kept message into the holder the handler made. */
    static synchronized void parse(long ptr, Object holder) {
        Object msg = MESSAGES.remove(ptr);
        if (msg != null && holder != null && msg.getClass() == holder.getClass()) {
            copyInto(msg, holder);
        }
    }

    static long newCtx() {
        return NEXT_PTR.getAndIncrement();
    }

    /** Posts what the library reports to the app (also for tests: a tour paused, a warning). */
    public static void postGlobal(OLDelegateGlobalMsg msg) {
        JniCtrlLayer.Create().mAdapterGlobal.postMsg(msg.msgKind, keep(msg));
    }

    static void postGlobal(int kind, int ret) {
        OLDelegateGlobalMsg msg = new OLDelegateGlobalMsg();
        msg.msgKind = kind;
        msg.ret = ret;
        postGlobal(msg);
    }

    /** Hands a server request to the Java side (AdapterNet -> OLMgrNet). */
    static void request(OLNReqFuncsParam param, long ctx, Object pending) {
        synchronized (ObdLogic.class) {
            REQUESTS.put(ctx, pending);
        }
        JniCtrlLayer.Create().mAdapterNet.request(param);
    }

    static synchronized Object finished(long ctx) {
        return REQUESTS.remove(ctx);
    }

    /** Whether a server request handed to the Java side has not reported back yet. */
    public static synchronized boolean requestsPending() {
        return !REQUESTS.isEmpty();
    }

    // ---- state of the run ------------------------------------------------------------------

    static boolean inited;
    static int appKind;
    static int serverLocal;
    static String workPath;
    static boolean background;
    static boolean onlyWifiUpload;
    static boolean accConnect;
    static boolean useDeviceGps;
    static boolean chunnelLog;
    static boolean autoSyncDeviceFile;

    static String account;              // logged-in account, null when logged out
    static boolean online;
    static final List<String> localAccounts = new ArrayList<>();
    static OLUserSecondaryInfo secondaryInfo = new OLUserSecondaryInfo();
    /** the vehicles of the current user (or of the guest), in the order they were added */
    static final List<OLVehicleInfo> vehicles = new ArrayList<>();
    static OLUuid curVehicle = new OLUuid();
    static int connectStatus;           // of the current vehicle: 0 idle .. 3 connected
    static String connectContent = "";

    // ---- data-channel log: one file per connection while logging is on ------------------------

    static final class ChunnelRecord {
        final OLUuid vehicle;
        final Date time;
        final File file;

        ChunnelRecord(OLUuid vehicle, Date time, File file) {
            this.vehicle = vehicle;
            this.time = time;
            this.file = file;
        }
    }

    static final List<ChunnelRecord> chunnelRecords = new ArrayList<>();
    private static ChunnelRecord sCurChunnel;

    /** Writes a status step of the connection to the log of this connection (a new one on 1). */
    static synchronized void chunnelLog(OLUuid vehicle, int status, String text) {
        if (status == 1) {
            sCurChunnel = null;
            if (chunnelLog && workPath != null) {
                Date now = new Date();
                File dir = new File(workPath, "device_log");
                dir.mkdirs();
                sCurChunnel = new ChunnelRecord(vehicle, now, new File(dir, uuidToString(vehicle) + "_" + now.getTime() + ".log"));
                chunnelRecords.add(sCurChunnel);
            }
        }
        if (sCurChunnel == null) {
            return;
        }
        try (java.io.FileWriter w = new java.io.FileWriter(sCurChunnel.file, true)) {
            w.write(String.format("%tF %<tT status %d %s%n", new Date(), status, text));
        } catch (java.io.IOException e) {
            sCurChunnel = null;
        }
        if (status == 0) {
            sCurChunnel = null;
        }
    }

    static synchronized ChunnelRecord chunnelRecord(OLDataChunnelLogRecord r) {
        for (ChunnelRecord c : chunnelRecords) {
            if (r != null && c.vehicle.IsEqual(r.uuid) && r.time != null && c.time.getTime() == r.time.getTime()) {
                return c;
            }
        }
        return null;
    }

    static synchronized void reset() {
        MESSAGES.clear();
        REQUESTS.clear();
        inited = false;
        appKind = 0;
        serverLocal = 0;
        workPath = null;
        background = false;
        onlyWifiUpload = false;
        accConnect = false;
        useDeviceGps = false;
        chunnelLog = false;
        autoSyncDeviceFile = false;
        account = null;
        online = false;
        localAccounts.clear();
        secondaryInfo = new OLUserSecondaryInfo();
        vehicles.clear();
        curVehicle = new OLUuid();
        connectStatus = 0;
        connectContent = "";
        chunnelRecords.clear();
        sCurChunnel = null;
        ShadowJniCtrlLayer.stopConnect();
    }

    static synchronized OLVehicleInfo vehicle(OLUuid id) {
        for (OLVehicleInfo v : vehicles) {
            if (v.uuid.IsEqual(id)) {
                return v;
            }
        }
        return null;
    }

    static synchronized OLVehicleInfo currentVehicle() {
        return vehicle(curVehicle);
    }

    static boolean isZero(OLUuid id) {
        return id == null || id.IsEqual(new OLUuid());
    }

    // ---- uuids ---------------------------------------------------------------------------

    static String uuidToString(OLUuid id) {
        StringBuilder sb = new StringBuilder(String.format("%08X-%04X-%04X-", id.data1, id.data2 & 0xFFFF, id.data3 & 0xFFFF));
        for (int i = 0; i < 8; i++) {
            if (i == 2) {
                sb.append('-');
            }
            sb.append(String.format("%02X", id.data4[i] & 0xFF));
        }
        return sb.toString();
    }

    /** A string that is no uuid (an id from elsewhere) maps to a name-based uuid of it. */
    static OLUuid uuidFromString(String s) {
        UUID u;
        try {
            u = UUID.fromString(s);
        } catch (IllegalArgumentException e) {
            u = UUID.nameUUIDFromBytes(s.getBytes(StandardCharsets.UTF_8));
        }
        long hi = u.getMostSignificantBits();
        long lo = u.getLeastSignificantBits();
        OLUuid id = new OLUuid();
        id.data1 = (int) (hi >>> 32);
        id.data2 = (short) (hi >>> 16);
        id.data3 = (short) hi;
        for (int i = 0; i < 8; i++) {
            id.data4[i] = (char) ((lo >>> (56 - 8 * i)) & 0xFF);
        }
        return id;
    }

    static OLUuid newUuid() {
        return uuidFromString(UUID.randomUUID().toString());
    }

    // ---- app-side objects <-> server-side objects (what the library converts itself) ----------

    static OLNVehicleInfo toNet(OLVehicleInfo v) {
        OLNVehicleInfo n = new OLNVehicleInfo();
        n.baseInfo = toNet(v.uuid, v.baseInfo);
        n.maintainInfo = toNet(v.maintainInfo);
        n.dynaInfo = toNet(v.dynaInfo);
        n.device = toNet(v.deviceInfo);
        return n;
    }

    static OLNVehicleBaseInfo toNet(OLUuid id, OLVehicleBaseInfo b) {
        OLNVehicleBaseInfo n = new OLNVehicleBaseInfo();
        n.uuid = id;
        n.vehicleType = b.vehicleType;
        n.gasKind = b.gasKind;
        n.vehicleED = b.vehicleED;
        n.gasPrice = b.gasPrice;
        n.gearBoxKind = b.gearBoxKind;
        n.buyDate = b.buyDate;
        n.vehicleId = b.vehicleID;
        n.engineId = b.engineID;
        n.portraitID = b.portraitFilePath;
        return n;
    }

    static OLNVehicleMaintainInfo toNet(OLVehicleMaintainInfo m) {
        OLNVehicleMaintainInfo n = new OLNVehicleMaintainInfo();
        n.lastDate = m.lastDate;
        n.lastDist = m.lastDist;
        n.distSpan = m.distSpan;
        n.timeSpan = m.timeSpan;
        n.isAwoked = m.isAwoked;
        return n;
    }

    static OLNVehicleDynaInfo toNet(OLVehicleDynaInfo d) {
        OLNVehicleDynaInfo n = new OLNVehicleDynaInfo();
        n.totalDist = d.totalDist;
        n.driveDist = d.driveDist;
        n.driveTime = d.driveTime;
        n.lastPos = d.lastPos;
        return n;
    }

    static OLNVehicleDevice toNet(OLVehicleDeviceInfo d) {
        OLNVehicleDevice n = new OLNVehicleDevice();
        n.addr = d.btAddr;
        n.name = d.btName;
        return n;
    }

    static OLVehicleInfo fromNet(OLNVehicleInfo n) {
        OLVehicleInfo v = new OLVehicleInfo();
        v.uuid = n.baseInfo.uuid != null ? n.baseInfo.uuid : newUuid();
        OLVehicleBaseInfo b = v.baseInfo;
        b.vehicleType = n.baseInfo.vehicleType;
        b.gasKind = n.baseInfo.gasKind;
        b.vehicleED = n.baseInfo.vehicleED;
        b.gasPrice = n.baseInfo.gasPrice;
        b.gearBoxKind = n.baseInfo.gearBoxKind;
        b.buyDate = n.baseInfo.buyDate;
        b.vehicleID = n.baseInfo.vehicleId;
        b.engineID = n.baseInfo.engineId;
        b.portraitFilePath = n.baseInfo.portraitID;
        v.maintainInfo.lastDate = n.maintainInfo.lastDate;
        v.maintainInfo.lastDist = n.maintainInfo.lastDist;
        v.maintainInfo.distSpan = n.maintainInfo.distSpan;
        v.maintainInfo.timeSpan = n.maintainInfo.timeSpan;
        v.maintainInfo.isAwoked = n.maintainInfo.isAwoked;
        v.dynaInfo.totalDist = n.dynaInfo.totalDist;
        v.dynaInfo.driveDist = n.dynaInfo.driveDist;
        v.dynaInfo.driveTime = n.dynaInfo.driveTime;
        v.dynaInfo.lastPos = n.dynaInfo.lastPos;
        v.deviceInfo.btAddr = n.device.addr;
        v.deviceInfo.btName = n.device.name;
        return v;
    }

    static OLNUserSecondaryInfo toNet(OLUserSecondaryInfo s) {
        OLNUserSecondaryInfo n = new OLNUserSecondaryInfo();
        if (s != null) {
            n.nikeName = s.nickName;
            n.email = s.email;
            n.tel = s.tel;
            n.sexType = s.sexType;
            n.birth = s.birth;
            n.recvDriveCardTime = s.recvDriveCardTime;
            n.maintainAwoked = s.maintainAwoked;
            n.portraitID = s.portraitFilePath;
        }
        return n;
    }

    static OLUserSecondaryInfo fromNet(OLNUserSecondaryInfo n) {
        OLUserSecondaryInfo s = new OLUserSecondaryInfo();
        if (n != null) {
            s.nickName = n.nikeName;
            s.email = n.email;
            s.tel = n.tel;
            s.sexType = n.sexType;
            s.birth = n.birth;
            s.recvDriveCardTime = n.recvDriveCardTime;
            s.maintainAwoked = n.maintainAwoked;
            s.portraitFilePath = n.portraitID;
        }
        return s;
    }

    static OLUserEncourageStatusInfo fromNet(OLNUserEncourageStatusInfo n) {
        OLUserEncourageStatusInfo s = new OLUserEncourageStatusInfo();
        s.encourageRecords = new OLUserScoreEncourageRecord[0];
        if (n != null) {
            s.isUpLevel = n.isUpLevel;
            s.level = n.level;
            if (n.coreEncourageRecords != null) {
                s.encourageRecords = new OLUserScoreEncourageRecord[n.coreEncourageRecords.length];
                for (int i = 0; i < s.encourageRecords.length; i++) {
                    s.encourageRecords[i] = new OLUserScoreEncourageRecord();
                    s.encourageRecords[i].title = n.coreEncourageRecords[i].title;
                    s.encourageRecords[i].addScore = n.coreEncourageRecords[i].score;
                }
            }
        }
        return s;
    }

    // ---- vehicle-type catalogue --------------------------------------------------------------

    /** brands, groups and types as the file lists them (ids decoded by StaticUtil.VehicleType*) */
    static final List<OLVehicleType> BRANDS = new ArrayList<>();
    static final List<OLVehicleType> GROUPS = new ArrayList<>();
    static final List<OLVehicleType> TYPES = new ArrayList<>();

    static synchronized void loadCatalogue() {
        if (!BRANDS.isEmpty()) {
            return;
        }
        for (String[] f : readData("vehicle_types.txt", 3)) {
            OLVehicleType t = new OLVehicleType();
            t.typeID = Integer.decode(f[1]);
            t.name = f[2];
            t.picFilePath = "";
            (f[0].equals("B") ? BRANDS : f[0].equals("G") ? GROUPS : TYPES).add(t);
        }
    }

    static List<OLVehicleType> groupsOf(int brandId) {
        loadCatalogue();
        List<OLVehicleType> r = new ArrayList<>();
        for (OLVehicleType g : GROUPS) {
            if ((g.typeID & 0xFFF00000) == brandId) {
                r.add(g);
            }
        }
        return r;
    }

    static List<OLVehicleType> typesOf(int groupId) {
        loadCatalogue();
        List<OLVehicleType> r = new ArrayList<>();
        for (OLVehicleType t : TYPES) {
            if ((t.typeID & 0xFFFFF000) == groupId) {
                r.add(t);
            }
        }
        return r;
    }

    static OLVehicleType byId(List<OLVehicleType> list, int id) {
        loadCatalogue();
        for (OLVehicleType t : list) {
            if (t.typeID == id) {
                return t;
            }
        }
        return null;
    }

    static boolean fill(OLVehicleType src, OLVehicleType dst) {
        if (src == null || dst == null) {
            return false;
        }
        copyInto(src, dst);
        return true;
    }

    /** Lines of a data file of this stand-in (stubs/natives/NAME), '#' comments, tab-separated. */
    static List<String[]> readData(String name, int fields) {
        List<String[]> rows = new ArrayList<>();
        try (InputStream in = ObdLogic.class.getResourceAsStream("/stubs/natives/" + name)) {
            BufferedReader r = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
            for (String l; (l = r.readLine()) != null; ) {
                l = l.trim();
                if (l.length() > 0 && !l.startsWith("#")) {
                    rows.add(l.split("\t+", fields));
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException("stand-in data file missing: " + name, e);
        }
        return rows;
    }

    // ---- copying objects as the library fills Java objects field by field ---------------------

    static void copyInto(Object src, Object dst) {
        for (Class<?> c = dst.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                int m = f.getModifiers();
                if (Modifier.isStatic(m) || Modifier.isFinal(m)) {
                    continue;
                }
                try {
                    f.setAccessible(true);
                    f.set(dst, dup(f.get(src)));
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
    }

    static <T> T dup(T v) {
        if (v == null || v instanceof String || v instanceof Number || v instanceof Boolean
                || v instanceof Character || v instanceof Enum) {
            return v;
        }
        if (v instanceof Date) {
            @SuppressWarnings("unchecked") T d = (T) new Date(((Date) v).getTime());
            return d;
        }
        if (v instanceof List) {
            List<Object> l = new ArrayList<>();
            for (Object e : (List<?>) v) {
                l.add(dup(e));
            }
            @SuppressWarnings("unchecked") T t = (T) l;
            return t;
        }
        Class<?> c = v.getClass();
        if (c.isArray()) {
            int n = Array.getLength(v);
            @SuppressWarnings("unchecked") T a = (T) Array.newInstance(c.getComponentType(), n);
            for (int i = 0; i < n; i++) {
                Array.set(a, i, dup(Array.get(v, i)));
            }
            return a;
        }
        try {
            java.lang.reflect.Constructor<?> k = c.getDeclaredConstructor();
            k.setAccessible(true);
            @SuppressWarnings("unchecked") T o = (T) k.newInstance();
            copyInto(v, o);
            return o;
        } catch (ReflectiveOperationException e) {
            return v;
        }
    }
}
