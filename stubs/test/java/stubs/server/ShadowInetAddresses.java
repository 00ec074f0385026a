package stubs.server;

// Part of the local replacement of the app's back end: a Robolectric shadow of
// android.net.InetAddresses. Under Robolectric isNumericAddress answers true for a host name such
// as "localhost", so the Aliyun OSS SDK takes the endpoint of the OSS peer for an IP address and
// fails for want of a Host header; this answers as Android does: only IP literals are numeric.

import java.util.regex.Pattern;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(android.net.InetAddresses.class)
public class ShadowInetAddresses {
    private static final Pattern IPV4 = Pattern.compile("(25[0-5]|2[0-4]\\d|1?\\d?\\d)(\\.(25[0-5]|2[0-4]\\d|1?\\d?\\d)){3}");
    private static final Pattern IPV6 = Pattern.compile("[0-9a-fA-F:]*:[0-9a-fA-F:.]*");

    @Implementation
    protected static boolean isNumericAddress(String address) {
        return address != null && (IPV4.matcher(address).matches() || IPV6.matcher(address).matches());
    }
}
