/*
 * Calls the account, vehicle and trip APIs of com.telsano.api against a Backend that is started
 * before each test and stopped after it. Every request gets a no-op callback, and the test blocks
 * on the returned RequestFuture for up to 20 s. register builds the sign-up body the account tests
 * share, and each test uses its own account name. The last test swaps in a local HttpServer that
 * holds the request open. This checks that cancelling a running request reaches the callback's
 * cancelled method.
 */
package com.telsano.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;
import com.telsano.data.DateRange;
import com.telsano.data.DriveRecord;
import com.telsano.data.DriveSnapshot;
import com.telsano.data.ResultBundle;
import com.telsano.data.SecureValue;
import com.telsano.data.ServiceResult;
import com.telsano.data.UserProfile;
import com.telsano.data.VehicleInfo;
import com.telsano.http.BatchResponse;
import com.telsano.http.HttpResult;
import com.telsano.http.RequestCallback;
import com.telsano.http.RequestFuture;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import stubs.server.Backend;

/** The account, vehicle and trip jobs through com.telsano.api, against the back-end replacement. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class BackendApiTest {
    private Backend backend;

    @Before
    public void start() throws Exception {
        backend = Backend.start();
        // Called with the name only; the cancel test re-inits with an explicit base URL, and this
        // call runs again before each test.
        ApiClient.init("PlayTour");
    }

    @After
    public void stop() {
        backend.stop();
    }

    /** A callback like OLMgrNet's; the tests read the result from the future. */
    static class Callback<I, O> implements RequestCallback<I, O> {
        public void onPreExecute() {}
        public void completed(HttpResult<I, O> result) {}
        public void cancelled(HttpResult<I, O> result) {}
        public void downloadProgressed(long bytes, long total) {}
        public void uploadProgressed(long bytes, long total) {}
        public boolean canCallDownloadProgressed() { return false; }
        public boolean canCallUploadProgressed() { return false; }
    }

    static <I, O> HttpResult<I, O> done(RequestFuture<I, O> future) throws Exception {
        // Waits at most 20 s; a timeout throws TimeoutException and fails the test.
        return future.get(20, TimeUnit.SECONDS);
    }

    static SecureValue logon(String name, String password) {
        // The name/value pair carries the account name and password, for both sign-up and login.
        SecureValue value = new SecureValue();
        value.setName(name);
        value.setValue(password);
        return value;
    }

    /** Registers as OLNReqFuncParamUserReg.toOwnerSignupModel builds it. */
    static void register(String name, String password) throws Exception {
        ServiceResult signup = new ServiceResult();
        signup.setPlatform("android");
        signup.setLocation(logon(name, password));
        UserProfile profile = new UserProfile();
        // The login test reads this name back from the login result.
        profile.setName("Driver " + name);
        signup.setInfo(profile);
        assertTrue(done(OwnerApi.getOwner(signup, new Callback<>())).getSuccess());
    }

    @Test
    public void registerThenLogIn() throws Exception {
        register("alice", "secret1");
        HttpResult<SecureValue, ResultBundle> login = done(AuthApi.login(logon("alice", "secret1"), new Callback<>()));
        assertTrue(login.getSuccess());
        // getInfo returns the profile given when registering; getStatus carries the account name.
        assertEquals("Driver alice", login.getData().getInfo().getName());
        assertEquals("alice", login.getData().getStatus().getName());
    }

    @Test
    public void wrongPasswordAndUnknownAccountAreRefused() throws Exception {
        register("bob", "secret2");
        HttpResult<SecureValue, ResultBundle> wrong = done(AuthApi.login(logon("bob", "secret3"), new Callback<>()));
        // A refused login still completes the future; the failure shows only in getSuccess and
        // getApiError.
        assertFalse(wrong.getSuccess());
        // UserLoginCB turns this message into its wrong-password code -24.
        assertTrue(wrong.getApiError().toString().contains("登录名或密码错误"));
        // The same password with an unknown name is refused as well.
        assertFalse(done(AuthApi.login(logon("nobody", "secret2"), new Callback<>())).getSuccess());
    }

    @Test
    public void addedVehicleComesBackWithTheLogin() throws Exception {
        register("carol", "secret4");
        DriveSnapshot snapshot = new DriveSnapshot();
        VehicleInfo info = new VehicleInfo();
        info.setRecordId("vehicle-1");
        info.setVersionName("Golf");
        snapshot.setVehicleInfo(info);
        // The later login must list this vehicle, so the server has to keep it.
        assertTrue(done(VehicleApi.queryVehicles(snapshot, new Callback<>())).getSuccess());

        ResultBundle bundle = done(AuthApi.login(logon("carol", "secret4"), new Callback<>())).getData();
        // Exactly one entry, the vehicle just sent.
        assertEquals(1, bundle.getValues().size());
        assertEquals("vehicle-1", bundle.getValues().get(0).getVehicleInfo().getRecordId());
        assertEquals("Golf", bundle.getValues().get(0).getVehicleInfo().getVersionName());
    }

    @Test
    public void uploadedTripSampleIsListedWithItsData() throws Exception {
        register("dave", "secret5");
        DriveSnapshot snapshot = new DriveSnapshot();
        VehicleInfo info = new VehicleInfo();
        info.setRecordId("vehicle-2");
        snapshot.setVehicleInfo(info);
        done(VehicleApi.queryVehicles(snapshot, new Callback<>()));

        DriveRecord sample = new DriveRecord();
        sample.setId("tour-1");
        DateRange range = new DateRange();
        // End minus start is 900000 ms, or 15 minutes, and both lie inside the window from
        // 1764000000000 to 1766000000000 ms that is listed below.
        range.setStart(new Date(1765000000000L));
        range.setEnd(new Date(1765000900000L));
        sample.setDateRange(range);
        // Checked back as an Integer, so the field comes back boxed.
        sample.setTripMinutes(12500);
        sample.setBytes(new byte[] {7, 8, 9});
        // Filed under the vehicle's record id, the same id listSamples asks for.
        assertTrue(done(SampleApi.createSample("vehicle-2", sample, new Callback<>())).getSuccess());

        // Offset 0 and size 20 ask for the first page; getCount is the number of samples matched.
        BatchResponse<DriveRecord> list = done(SampleApi.listSamples("vehicle-2", 0, 20,
                new Date(1764000000000L), new Date(1766000000000L), new Callback<>())).getData();
        assertEquals(1, list.getCount());
        assertEquals("tour-1", list.getItems().get(0).getId());
        assertEquals(Integer.valueOf(12500), list.getItems().get(0).getTripMinutes());
        // getBody returns the raw bytes stored with setBytes: 3 of them, the last being 9.
        byte[] data = done(SampleApi.getSampleData("tour-1", new Callback<>())).getBody();
        assertEquals(3, data.length);
        assertEquals(9, data[2]);
    }

    @Test
    public void cancellingARunningRequestTellsTheCallback() throws Exception {
        // this server holds the request until the test lets it go
        CountDownLatch arrived = new CountDownLatch(1);
        CountDownLatch release = new CountDownLatch(1);
        // Port 0 lets the system pick a free port, which is read back for the base URL.
        HttpServer slow = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        slow.createContext("/", exchange -> {
            arrived.countDown();
            try {
                // Holds the exchange open until the finally block releases it; an interrupt is
                // ignored so the handler still closes.
                release.await();
            } catch (InterruptedException e) {
            }
            exchange.close();
        });
        slow.start();
        try {
            // Points the client at the slow server; the next test's start resets it.
            ApiClient.init("PlayTour", "http://127.0.0.1:" + slow.getAddress().getPort());
            List<HttpResult<Void, byte[]>> cancelled = new ArrayList<>();
            RequestFuture<Void, byte[]> future = SampleApi.getSampleData("tour-1", new Callback<Void, byte[]>() {
                @Override
                public void cancelled(HttpResult<Void, byte[]> result) { cancelled.add(result); }
            });
            // Cancels only after the server has the request, so the cancel hits a running request
            // rather than an unsent one.
            assertTrue(arrived.await(20, TimeUnit.SECONDS));
            // cancel returns true because the request had not finished.
            assertTrue(future.cancel(true));
            // Checked right after cancel with no wait, so cancelled must have run by the time
            // cancel returns.
            assertEquals(1, cancelled.size());
        } finally {
            // Lets the held handler finish even when an assertion above failed.
            release.countDown();
            slow.stop(0);
        }
    }
}
