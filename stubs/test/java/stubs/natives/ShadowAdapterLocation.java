package stubs.natives;

// Stand-in for the native library obd_logic, which is not available: the natives of AdapterLocation.
// Nothing the Java side calls here needs more than the defaults (0/false/null), which
// Robolectric returns for the natives of a shadowed class.

import com.syrozo.obd_logic_frame.jni.AdapterLocation;

import org.robolectric.annotation.Implements;

@Implements(AdapterLocation.class)
public class ShadowAdapterLocation {
}
