/*
 * Registers and logs out, then logs in again through the drawer's login screen. With no vehicle
 * yet the login goes on to vehicle registration, and the account is kept both in the SDK's
 * settings and in the app's saved username.
 */
package com.telsano.playtour;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;

import com.syrozo.obd_logic_frame.OLMgrCtrl;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** U1: log in from the drawer's login screen; the SDK keeps the account for its next start. */
@RunWith(RobolectricTestRunner.class)
public class ActivityUserLoginTest {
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
    public void logsInAndKeepsTheAccountForTheNextStart() throws Exception {
        final OLMgrCtrl ctrl = OLMgrCtrl.GetCtrl();
        // The account is registered first so the login below has one to match, then logged out so
        // the portrait opens the login screen.
        app.registerAndLogIn("13800000001", "secret1");
        ctrl.LogoutAccount();
        AppStart.waitFor("logged out", () -> !ctrl.IsLogined());

        app.main.get().findViewById(R.id.iv_user_portrait).performClick();     // the drawer's user header
        ActivityUserLogin login = app.next(app.main.get());
        ((EditText) login.findViewById(R.id.et_username)).setText("13800000001");
        ((EditText) login.findViewById(R.id.et_password)).setText("secret1");
        login.findViewById(R.id.btn_login).performClick();
        // Polls until the online login is done and the next screen has been started.
        AppStart.waitFor("logged in, and the screen after it", () -> ctrl.IsOnlineLogined()
                && shadowOf(login).peekNextStartedActivity() != null);

        // no vehicle yet: the login goes on to the vehicle registration
        assertEquals(ActivityVehicleReg.class.getName(),
                shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        // mSetting holds the last logged-on account for the next start.
        assertEquals("13800000001", ctrl.mSetting.getLastLogonUserAccount());
        assertEquals("13800000001", ToastUtil.getSavedUsername(login));
    }
}
