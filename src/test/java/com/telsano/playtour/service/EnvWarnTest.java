/*
 * Places the phone in Shanghai and waits until the weather cell of the main screen shows the
 * expected text. It then checks the environment-warning record fetched with 92 for its city name
 * and a fuel price of 6.81. The app is begun before and ended after each test.
 */
package com.telsano.playtour.service;

import static org.junit.Assert.assertEquals;
import android.widget.TextView;

import com.syrozo.obd_logic_frame.OLMgrCtrl;
import com.syrozo.obd_logic_frame.OLEnvWarnInfo;
import com.telsano.playtour.AppStart;
import com.telsano.playtour.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** X4: weather, fuel price and traffic restriction of the city where the phone is, from the back end, on the main screen. */
@RunWith(RobolectricTestRunner.class)
public class EnvWarnTest {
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
    public void theMainScreenShowsShanghaisWeatherWhereThePhoneIs() throws Exception {
        app.locateAt(31.2304, 121.4737, "上海市");
        TextView weather = (TextView) app.main.get().findViewById(R.id.view_left0).findViewById(R.id.tv_value11);
        // The data arrives from the back end asynchronously, so the cell is polled rather than
        // read once.
        AppStart.waitFor("the weather", () -> weather.getText().toString().equals("小雨东北风3级"));
        OLEnvWarnInfo info = OLMgrCtrl.GetCtrl().mMgrEnvWarnCtrl.getEnvWarnInfo(92);
        assertEquals("上海", info.mCityName);
        // The float is compared with a tolerance of 0.001.
        assertEquals(6.81f, info.mOilPrice, 0.001f);
    }
}
