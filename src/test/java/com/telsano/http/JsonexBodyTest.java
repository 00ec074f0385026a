/*
 * Round-trips two DriveRecord objects through ApiClient against a local echo server.
 * RequestBody.createBinaryList builds the PUT body. The server returns the same bytes under the
 * same Content-Type, so the reply is in whatever format the request was written in. ApiClient then
 * decodes the reply into a List<DriveRecord> through the TypeToken, and the fields are compared
 * one by one.
 */
package com.telsano.http;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpServer;
import com.telsano.data.DateRange;
import com.telsano.data.DriveRecord;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** A list of trip records goes out as application/jsonex and comes back through ApiClient. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class JsonexBodyTest {

    @Test
    public void binaryListBodyIsWrittenAndReadBack() throws Exception {
        // the server answers each request with the body and content type it was sent
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            InputStream in = exchange.getRequestBody();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buf = new byte[1024];
            // Copies the request body in 1024-byte chunks until read returns -1.
            for (int n; (n = in.read(buf)) != -1; ) body.write(buf, 0, n);
            exchange.getResponseHeaders().add("Content-Type", exchange.getRequestHeaders().getFirst("Content-Type"));
            // In the JDK server a length of 0 would select chunked encoding; here the echoed body
            // is never empty, so its exact size is declared.
            exchange.sendResponseHeaders(200, body.size());
            exchange.getResponseBody().write(body.toByteArray());
            exchange.close();
        });
        server.start();
        try {
            DriveRecord first = new DriveRecord();
            first.setId("trip-1");
            first.setTripTimes(42);
            DateRange range = new DateRange();
            // new Date(1000000L) is 1000 seconds after the epoch; it must come back equal to the
            // millisecond.
            range.setStart(new Date(1000000L));
            first.setDateRange(range);
            first.setBytes(new byte[] {1, 2, 3});
            // The second record sets only an id, so it covers unset fields, and in particular
            // bytes that are absent.
            DriveRecord second = new DriveRecord();
            second.setId("trip-2");

            ApiClient client = new ApiClient("test");
            HttpResult<List<DriveRecord>, List<DriveRecord>> result = client.execute(
                    ApiRequest.put(RequestBody.createBinaryList(Arrays.asList(first, second)))
                            .setPath("http://127.0.0.1:" + server.getAddress().getPort(), "samples"),
                    new TypeToken<List<DriveRecord>>() {});

            assertTrue(result.getSuccess());
            List<DriveRecord> back = result.getData();
            assertEquals(2, back.size());
            assertEquals("trip-1", back.get(0).getId());
            assertEquals(Integer.valueOf(42), back.get(0).getTripTimes());
            assertEquals(new Date(1000000L), back.get(0).getDateRange().getStart());
            assertArrayEquals(new byte[] {1, 2, 3}, back.get(0).getBytes());
            assertEquals("trip-2", back.get(1).getId());
            // an entry without bytes is written as length 0 and read back as none
            assertNull(back.get(1).getBytes());
        } finally {
            // The server is stopped in finally, so its port is freed even when an assertion fails.
            server.stop(0);
        }
    }
}
