/*
 * Logs in, taps the drawer's user portrait to reach the user details, edits nickname, email and
 * phone, saves with the done item, and reads the values back from the user manager.
 */
package com.telsano.playtour;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;

import com.syrozo.obd_logic_frame.OLMgrCtrl;
import com.syrozo.obd_logic_frame.mgr_user.OLUserSecondaryInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** U5: the user details, opened from the drawer's user header when logged in. */
@RunWith(RobolectricTestRunner.class)
public class ActivityUserEditTest {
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
    public void editsTheUserDetailsFromTheDrawer() throws Exception {
        app.registerAndLogIn("editor", "secret1");
        ActivityMain main = app.main.get();
        // When logged in, the portrait opens the user details, as the next line expects.
        main.findViewById(R.id.iv_user_portrait).performClick();

        ActivityUserEdit edit = app.next(main);
        // The account used to log in is shown.
        assertEquals("editor", ((android.widget.TextView) edit.findViewById(R.id.tv_account)).getText().toString());
        ((EditText) edit.findViewById(R.id.et_nickname)).setText("Ed");
        ((EditText) edit.findViewById(R.id.et_email)).setText("ed@example.com");
        ((EditText) edit.findViewById(R.id.et_tel)).setText("13600000004");
        // The done item saves the three fields and closes the screen.
        shadowOf(edit).clickMenuItem(R.id.action_done_black);

        OLUserSecondaryInfo info = new OLUserSecondaryInfo();
        // GetSecondaryInfo fills the object passed in rather than returning one.
        OLMgrCtrl.GetCtrl().mMgrUser.GetSecondaryInfo(info);
        assertEquals("Ed", info.nickName);
        assertEquals("ed@example.com", info.email);
        assertEquals("13600000004", info.tel);
        assertEquals(true, edit.isFinishing());
    }
}
