package stubs.phone;

import android.app.Application;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.BatteryManager;
import android.os.Handler;
import android.os.Looper;
import android.os.IBinder;

import java.util.WeakHashMap;

import org.robolectric.Robolectric;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowContextImpl;

import static org.robolectric.Shadows.shadowOf;

/**
 * Part of the phone that Robolectric (the host here) leaves out: binding one of the app's own
 * services with BIND_AUTO_CREATE creates it and hands its binder to the connection, as Android
 * does; and the phone has a battery, whose sticky ACTION_BATTERY_CHANGED broadcast is there when
 * a receiver registers for it. Registered for every run in robolectric.properties.
 */
@Implements(className = ShadowContextImpl.CLASS_NAME)
public class ShadowPhoneContext extends ShadowContextImpl {
    /** the app a service was created for: a new app (a new run) creates it again */
    private static final WeakHashMap<Application, java.util.Map<String, IBinder>> created = new WeakHashMap<>();

    @RealObject private Context realContext;

    @Implementation
    protected boolean bindService(Intent intent, ServiceConnection connection, int flags) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            // the system creates the service and connects it on the main thread
            new Handler(Looper.getMainLooper()).post(() -> bindService(intent, connection, flags));
            return true;
        }
        ComponentName component = intent.getComponent();
        Application app = (Application) realContext.getApplicationContext();
        if (component != null && component.getPackageName().equals(app.getPackageName())
                && (flags & Context.BIND_AUTO_CREATE) != 0) {
            // a service already created answers every later bind, whatever action its intent names
            java.util.Map<String, IBinder> services = created.computeIfAbsent(app, a -> new java.util.HashMap<>());
            IBinder binder = services.get(component.getClassName());
            if (binder == null) {
                try {
                    @SuppressWarnings("unchecked")
                    Class<? extends Service> cls = (Class<? extends Service>) Class.forName(component.getClassName());
                    binder = Robolectric.buildService(cls, intent).create().get().onBind(intent);
                    services.put(component.getClassName(), binder);
                } catch (ClassNotFoundException e) {
                    throw new IllegalStateException(e);
                }
            }
            shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, component, binder);
        }
        return super.bindService(intent, connection, flags);
    }

    @Implementation
    protected Intent registerReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        if (filter.hasAction(Intent.ACTION_BATTERY_CHANGED)
                && super.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED)) == null) {
            sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                    .putExtra(BatteryManager.EXTRA_LEVEL, 80).putExtra(BatteryManager.EXTRA_SCALE, 100)
                    .putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_DISCHARGING));
        }
        return super.registerReceiver(receiver, filter);
    }
}
