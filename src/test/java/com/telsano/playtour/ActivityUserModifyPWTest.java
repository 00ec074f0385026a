/*
 * Checks the password-change screen end to end. A fresh app registers and logs in an account, then
 * the screen's old and new password fields are filled and confirmed. Once the screen finishes, the
 * account is logged out through the SDK controller and logged in again with the new password,
 * which must reach the online-logged-in state.
 */
package com.telsano.playtour;

import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.syrozo.obd_logic_frame.OLMgrCtrl;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** U4: change the password; the new one logs in. */
@RunWith(RobolectricTestRunner.class)
public class ActivityUserModifyPWTest {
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
    public void changesThePassword() throws Exception {
        final OLMgrCtrl ctrl = OLMgrCtrl.GetCtrl();
        app.registerAndLogIn("changer", "oldpass1");

        ActivityUserModifyPW modify = app.open(ActivityUserModifyPW.class);
        ((EditText) modify.findViewById(R.id.et_oldpw)).setText("oldpass1");
        ((EditText) modify.findViewById(R.id.et_newpw)).setText("newpass2");
        modify.findViewById(R.id.btn_ok).performClick();
        // The screen finishing is the sign that the change is done, so the logout below only
        // starts after it.
        AppStart.waitFor("the change", modify::isFinishing);

        ctrl.LogoutAccount();
        // Waits until the logout has taken effect, so the login below starts from a logged-out
        // state and really uses the new password.
        AppStart.waitFor("logged out", () -> !ctrl.IsLogined());
        ctrl.LoginAccount("changer", "newpass2");
        AppStart.waitFor("logged in with the new password", ctrl::IsOnlineLogined);
        assertTrue(ctrl.IsOnlineLogined());
    }
}
