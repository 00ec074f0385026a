package stubs.phone;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Part of the phone that Robolectric (the host here) replaces: its TabHost keeps the tab specs but
 * lays no indicator into the TabWidget and makes no tab content. This lets Android's own TabHost
 * and TabSpec run, as on a phone. Both registered for every run in robolectric.properties.
 */
@Implements(TabHost.class)
public class ShadowPhoneTabHost extends ShadowViewGroup {
    @Implements(TabHost.TabSpec.class)
    public static class ShadowPhoneTabSpec {
    }
}
