/*
 * Logs in, switches the data-channel log on and connects a vehicle so a log record is written,
 * then selects that record on the log screen, adds a description and sends it. The send must empty
 * the list and leave one zip with two entries in the mobd_log folder of the FTP home.
 */
package com.telsano.playtour;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.ListView;

import com.syrozo.obd_logic_frame.OLMgrCtrl;
import com.syrozo.obd_logic_frame.mgr_user.OLVehicleInfo;

import java.io.File;
import java.util.zip.ZipFile;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** E3: with the log switched on, a connection's log is listed, selected and sent (zip by FTP). */
@RunWith(RobolectricTestRunner.class)
public class ActivityOtherLogTest {
    private AppStart app;

    @Before
    public void start() throws Exception {
        app = AppStart.begin();
    }

    @After
    public void end() throws Exception {
        app.end();
    }

    @Test
    public void connectionLogIsSentToTheFtpServer() throws Exception {
        app.registerAndLogIn("13800000031", "secret31");
        ActivityOtherLog screen = app.open(ActivityOtherLog.class);
        // The switch turns the data-channel log on in OLMgrCtrl, checked right after.
        Slide.to((ControlSlidButton) screen.findViewById(R.id.switch_id), true);
        assertTrue(OLMgrCtrl.GetCtrl().DataChunnelLogIsEnabled());

        OLVehicleInfo car = new OLVehicleInfo();
        car.deviceInfo.btName = "OBD";
        car.deviceInfo.btAddr = "00:11:22:33:44:55";
        OLMgrCtrl.GetCtrl().mMgrUser.AddVehicle(car);
        OLMgrCtrl.GetCtrl().mMgrUser.SelCurVehicle(car.uuid);
        // The vehicle is added, made current and then connected; the connection is what the record
        // count below waits on.
        OLMgrCtrl.GetCtrl().mMgrUser.ConnectVehicle();
        AppStart.waitFor("a connection log", () -> OLMgrCtrl.GetCtrl().DataChunnelLogGetRecordCount() > 0);

        // The screen is opened again so its list is built after the record exists.
        screen = app.open(ActivityOtherLog.class);
        ListView list = (ListView) screen.findViewById(R.id.list_item);
        assertEquals(1, list.getAdapter().getCount());
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        ((EditText) screen.findViewById(R.id.ErrorDescription)).setText("no data after connect");
        screen.findViewById(R.id.btn_send).performClick();

        File ftp = app.backend.ftpHome();
        // The list empties once the upload ends, so the FTP folder is read only after that.
        AppStart.waitFor("the upload", () -> list.getAdapter().getCount() == 0);
        File[] sent = new File(ftp, "mobd_log").listFiles();
        assertEquals(1, sent.length);
        try (ZipFile zip = new ZipFile(sent[0])) {
            assertEquals(2, zip.size());
        }
    }
}
