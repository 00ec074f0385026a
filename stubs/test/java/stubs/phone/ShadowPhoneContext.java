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
 * Part of the phone that Robolectric (the host here) leaves out: starting one of the app's own
 * services creates it and delivers onStartCommand, and binding it with BIND_AUTO_CREATE creates it
 * (once, the same instance) and hands its binder to the connection, as Android does; and the phone has a battery, whose sticky ACTION_BATTERY_CHANGED broadcast is there when
 * a receiver registers for it. Registered for every run in robolectric.properties.
 */
@Implements(className = ShadowContextImpl.CLASS_NAME)
public class ShadowPhoneContext extends ShadowContextImpl {
    /** the app a service was created for: a new app (a new run) creates it again */
    private static final WeakHashMap<Application, java.util.Map<String, Service>> created = new WeakHashMap<>();
    private static final WeakHashMap<Application, java.util.Map<String, IBinder>> bound = new WeakHashMap<>();
    private static int startId;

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
            // a service already bound answers every later bind, whatever action its intent names
            java.util.Map<String, IBinder> binders = bound.computeIfAbsent(app, a -> new java.util.HashMap<>());
            IBinder binder = binders.get(component.getClassName());
            if (binder == null) {
                binder = own(app, intent).onBind(intent);
                binders.put(component.getClassName(), binder);
            }
            shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, component, binder);
        }
        return super.bindService(intent, connection, flags);
    }

    @Implementation
    protected ComponentName startService(Intent intent) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            new Handler(Looper.getMainLooper()).post(() -> startService(intent));
            return intent.getComponent();
        }
        ComponentName component = intent.getComponent();
        Application app = (Application) realContext.getApplicationContext();
        if (component != null && component.getPackageName().equals(app.getPackageName())) {
            own(app, intent).onStartCommand(intent, 0, ++startId);
        }
        return super.startService(intent);
    }

    /** the app's own service the intent names, created on first use */
    @SuppressWarnings("unchecked")
    private static Service own(Application app, Intent intent) {
        java.util.Map<String, Service> services = created.computeIfAbsent(app, a -> new java.util.HashMap<>());
        String name = intent.getComponent().getClassName();
        if (!services.containsKey(name)) {
            try {
                // creating it runs the main looper, which may start or bind it again: one instance
                org.robolectric.android.controller.ServiceController<? extends Service> controller =
                        Robolectric.buildService((Class<? extends Service>) Class.forName(name), intent);
                services.put(name, controller.get());
                controller.create();
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }
        return services.get(name);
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
