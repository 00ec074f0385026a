package com.telsano.playtour.service;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.syrozo.obd_logic_frame.OLMgrCtrl;
import com.syrozo.obd_logic_frame.OLMgrEnvWarnCtrl;
import com.syrozo.obd_logic_frame.OLEnvWarnInfo;
import com.telsano.playtour.AppStart;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** X4: weather, fuel price and traffic restriction of the city where the phone is, from the back end. */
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
    public void aFixInShanghaiGivesShanghaisWeatherAndFuelPrice() throws Exception {
        OLMgrEnvWarnCtrl env = OLMgrCtrl.GetCtrl().mMgrEnvWarnCtrl;
        env.updateInfo();
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(31.2304);
        fix.setLongitude(121.4737);
        fix.setTime(System.currentTimeMillis());
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).simulateLocation(fix);
        AppStart.waitFor("the fuel price", () -> env.getEnvWarnInfo(92).mOilPrice > 0);
        OLEnvWarnInfo info = env.getEnvWarnInfo(92);
        assertEquals("上海", info.mCityName);
        assertEquals("小雨", info.mWeather);
        assertEquals(6.81f, info.mOilPrice, 0.001f);
    }
}
