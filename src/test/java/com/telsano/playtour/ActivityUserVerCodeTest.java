/*
 * Covers password recovery. An account is registered and logged out, then the verification screen
 * requests a code for the account and phone. The code is read from the back end's SMS outbox and
 * entered, and the reset screen started next sets a new password that must then log in.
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

/** U3: a forgotten password: the SMS code, then a new password that logs in. */
@RunWith(RobolectricTestRunner.class)
public class ActivityUserVerCodeTest {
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
    public void resetsThePasswordWithTheSmsCode() throws Exception {
        final OLMgrCtrl ctrl = OLMgrCtrl.GetCtrl();
        app.registerAndLogIn("forgetful", "oldpass1");
        ctrl.LogoutAccount();
        AppStart.waitFor("logged out", () -> !ctrl.IsLogined());

        ActivityUserVerCode verCode = app.open(ActivityUserVerCode.class);
        ((EditText) verCode.findViewById(R.id.et_username)).setText("forgetful");
        ((EditText) verCode.findViewById(R.id.et_mobile)).setText("13700000003");
        verCode.findViewById(R.id.btn_identifyingCode).performClick();
        // The outbox is keyed by phone number and only holds an entry once the back end has sent
        // the code, so the test waits for it before reading.
        AppStart.waitFor("the SMS", () -> app.backend.smsOutbox().containsKey("13700000003"));
        ((EditText) verCode.findViewById(R.id.et_identifyingCode))
                .setText(app.backend.smsOutbox().get("13700000003"));
        verCode.findViewById(R.id.btn_Next).performClick();

        ActivityUserResetPW reset = app.next(verCode);
        ((EditText) reset.findViewById(R.id.et_newpw)).setText("newpass2");
        reset.findViewById(R.id.btn_ok).performClick();
        AppStart.waitFor("the reset", reset::isFinishing);

        // No logout is needed here, because the account was logged out before the recovery began.
        ctrl.LoginAccount("forgetful", "newpass2");
        AppStart.waitFor("logged in with the new password", ctrl::IsOnlineLogined);
        assertTrue(ctrl.IsOnlineLogined());
    }
}
