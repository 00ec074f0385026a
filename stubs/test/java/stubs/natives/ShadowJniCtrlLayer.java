package stubs.natives;

// Stand-in for the native library obd_logic, which is not available: the natives of
// com.syrozo.obd_logic_frame.jni.JniCtrlLayer, and the library's connect thread. Connecting the
// current vehicle goes through JniCtrlLayer's Bluetooth bridge (BT_Open, BT_Connect, BT_Close) to
// OLMgrBluetooth, as the library does, and each step is posted as global message 10:
// 1 channel building, 2 connecting, 3 connected, 0 idle (failed or disconnected); connected
// begins the current tour (ShadowAdapterDR). No OBD protocol is spoken over the connection.

import com.syrozo.obd_logic_frame.OLDelegateGlobalMsg;
import com.syrozo.obd_logic_frame.OLUuid;
import com.syrozo.obd_logic_frame.jni.JniCtrlLayer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(JniCtrlLayer.class)
public class ShadowJniCtrlLayer {

    static final String[] STATUS_TEXT = {"未连接", "正在建立通道", "正在连接", "已连接"};

    /** replaces the static block that loads libobd_logic.so */
    @Implementation
    protected static void __staticInitializer__() {}

    @Implementation
    protected int OBDLogic_JniCtrl_Init() {
        return 0;
    }

    @Implementation
    protected int OBDLogic_JniCtrl_UnInit() {
        return 0;
    }

    @Implementation
    protected int OBDLogic_JniCtrl_CheckCrash(String rootCrashPath) {
        return 0;
    }

    // ---- connecting ----------------------------------------------------------------------------

    private static Thread sConnector;
    /** bumped when the connection is dropped, so that an older connect thread posts nothing more */
    private static volatile int sGeneration;

    static void status(OLUuid vehicle, int status) {
        synchronized (ObdLogic.class) {
            ObdLogic.connectStatus = status;
            ObdLogic.connectContent = STATUS_TEXT[status];
        }
        ShadowAdapterDR.connectStatus(vehicle, status);
        ObdLogic.chunnelLog(vehicle, status, STATUS_TEXT[status]);
        OLDelegateGlobalMsg msg = new OLDelegateGlobalMsg();
        msg.msgKind = 10;
        msg.vehicleUuid = vehicle;
        msg.vehicleStatus = status;
        msg.statusContent = STATUS_TEXT[status];
        ObdLogic.postGlobal(msg);
    }

    static synchronized boolean startConnect(final OLUuid vehicle, final String name, final String addr) {
        if (ObdLogic.connectStatus != 0 || (sConnector != null && sConnector.isAlive())) {
            return false;
        }
        final int generation = sGeneration;
        status(vehicle, 1);
        sConnector = new Thread("obd_logic connect") {
            @Override
            public void run() {
                JniCtrlLayer layer = JniCtrlLayer.Create();
                layer.BT_Open(10);
                if (generation != sGeneration) {
                    return;
                }
                status(vehicle, 2);
                // the Java side reads the first two arguments as (device name, device address)
                int ret = layer.BT_Connect(name, addr, addr, name);
                if (generation != sGeneration) {
                    return;
                }
                status(vehicle, ret == 0 ? 3 : 0);
            }
        };
        sConnector.start();
        return true;
    }

    static void disconnect() {
        OLUuid vehicle = ObdLogic.dup(ObdLogic.curVehicle);
        boolean wasConnected = ObdLogic.connectStatus != 0;
        stopConnect();
        if (wasConnected) {
            JniCtrlLayer.Create().BT_Close();
            status(vehicle, 0);
        }
    }

    /** Drops the connection state without telling anyone (uninit, logout, reset of a run). */
    static void stopConnect() {
        sGeneration++;
        ObdLogic.connectStatus = 0;
        ObdLogic.connectContent = STATUS_TEXT[0];
    }
}
