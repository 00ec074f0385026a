package com.telsano.playtour;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;
import com.amap.api.maps.model.Marker;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import stubs.map.ShadowMarker;
import stubs.phone.PhoneCameraApp;
import stubs.server.Backend;

/**
 * Starts the app as a phone would (the start command of the README):
 *   mvn -q test-compile surefire:test@app-tests -Dtest=LaunchApp [-Dlaunch.activity=com.telsano.playtour.ActivityX]
 *       [-Dlaunch.steps=type:idName=text,click:idName,tap:text,back,wait:ms,...]
 * Starts the back-end replacement and FTP, builds the Application from the manifest, starts the
 * launcher activity (or the one named), then follows the steps as the user's hands: types text
 * into a view or clicks a view (by id name; the dialog on top first, then the screen), taps the
 * visible view showing a text (a list row, a drawer entry, a dialog button), presses back, or lets
 * time pass. An intent another app of the phone answers (its camera app, stubs.phone) opens that
 * app. A screen that finishes gives way to the one below, which gets its result. After the
 * start and after each step it prints the view trees of the dialog on top and the screen in front
 * and writes target/screenshots/NN-Activity.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class LaunchApp {
  private int shots;

  @Test
  public void launch() throws Exception {
    Backend backend = Backend.start();
    // where the phone is (stubs.phone.ShadowGpsLocationManager): -Dphone.position=latitude,longitude,city
    System.setProperty("phone.position", System.getProperty("phone.position", "39.9087,116.3975,北京市"));
    try {
      Application app = RuntimeEnvironment.getApplication();
      System.out.println("Application: " + app.getClass().getName());
      PhoneCameraApp.install(app);
      String wanted = System.getProperty("launch.activity", "");
      Intent intent = wanted.isEmpty()
          ? app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())
          : new Intent().setClassName(app, wanted);
      Activity activity = start(intent);
      pass(3000);
      shoot();
      for (String step : System.getProperty("launch.steps", "").split(",")) {
        step = step.trim();
        if (step.isEmpty()) continue;
        String kind = step.substring(0, Math.max(0, step.indexOf(':')));
        String arg = step.substring(step.indexOf(':') + 1);
        System.out.println("Step " + step);
        if (kind.equals("wait")) {
          pass(Long.parseLong(arg));
        } else if (step.equals("back")) {
          View top = windows().get(0);
          top.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
          top.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
          pass(1000);
        } else {
          Activity front = front();
          String idName = kind.equals("type") ? arg.substring(0, arg.indexOf('=')) : arg;
          int id = front.getResources().getIdentifier(idName, "id", front.getPackageName());
          View view = null;
          for (View root : windows()) {
            if (view == null) view = kind.equals("tap") ? withText(root, arg) : id == 0 ? null : root.findViewById(id);
          }
          if (view == null && kind.equals("tap") && tapMarker(arg)) {
            pass(1000);
            shoot();
            continue;
          }
          if (view == null) {
            System.out.println("  no view " + (kind.equals("tap") ? "\"" + arg + "\"" : "#" + idName) + " on " + front.getClass().getSimpleName());
            continue;
          }
          // a tap lands on the clickable view around the text, or on the row of a list
          while (kind.equals("tap") && !view.isClickable() && view.getParent() instanceof View
              && !(view.getParent() instanceof AdapterView)) view = (View) view.getParent();
          if (kind.equals("type")) ((TextView) view).setText(arg.substring(arg.indexOf('=') + 1));
          else if (kind.equals("tap") && view.getParent() instanceof AdapterView) {
            AdapterView<?> list = (AdapterView<?>) view.getParent();
            int position = list.getPositionForView(view);
            list.performItemClick(view, position, list.getItemIdAtPosition(position));
          } else view.performClick();
          pass(1000);
        }
        shoot();
      }
    } finally {
      backend.stop();
    }
  }

  /** A tap on the shown map marker with that title: the map stand-in hands it to the marker-click, then the info-window listener. */
  private static boolean tapMarker(String title) {
    for (Marker m : ShadowMarker.ADDED) {
      if (title.equals(m.getTitle()) && m.isVisible()) {
        ((ShadowMarker) Shadow.extract(m)).click();
        return true;
      }
    }
    return false;
  }

  /** Runs the main looper for the given time of the app's clock, letting background work end. */
  private static void pass(long ms) throws InterruptedException {
    for (long t = 0; t < ms; t += 100) {
      ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
      Thread.sleep(20);
    }
  }

  /** The app's screens, the one in front first. */
  private final ArrayDeque<ActivityController<? extends Activity>> screens = new ArrayDeque<>();
  /** The screens of the phone's other apps, with the intent the app sent them. */
  private final java.util.Map<Activity, Intent> sentOut = new java.util.HashMap<>();

  private Activity start(Intent intent) throws Exception {
    @SuppressWarnings("unchecked")
    Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
    if (!screens.isEmpty()) {
      screens.peek().pause().stop();
      if (screens.peek().get().isFinishing()) screens.pop().destroy();
    }
    screens.push(Robolectric.buildActivity(cls, intent).setup().visible());
    return screens.peek().get();
  }

  /**
   * The activity in front: started activities are followed as the app starts them, and one that
   * finishes gives way to the one below, which gets its result.
   */
  private Activity front() throws Exception {
    while (true) {
      Activity current = screens.peek().get();
      Intent next = org.robolectric.Shadows.shadowOf(current).getNextStartedActivity();
      if (next != null && next.getComponent() == null) {
        System.out.println("Started outside the app: " + next);
        // another app of the phone that answers it (its camera app) opens; its result answers next
        ResolveInfo other = current.getPackageManager().resolveActivity(next, 0);
        if (other != null) {
          System.out.println("Opens " + other.activityInfo.name);
          start(new Intent(next).setClassName(other.activityInfo.packageName, other.activityInfo.name));
          sentOut.put(screens.peek().get(), next);
          pass(1000);
        }
      } else if (next != null) {
        System.out.println("Opens " + next.getComponent().getClassName());
        start(next);
        pass(1000);
      } else if (current.isFinishing() && screens.size() > 1) {
        screens.pop().pause().stop().destroy();
        ActivityController<? extends Activity> below = screens.peek().restart();
        System.out.println("Back to " + below.get().getClass().getName());
        try {
          org.robolectric.Shadows.shadowOf(below.get()).receiveResult(sentOut.getOrDefault(current, current.getIntent()),
              org.robolectric.Shadows.shadowOf(current).getResultCode(), org.robolectric.Shadows.shadowOf(current).getResultIntent());
        } catch (RuntimeException notStartedForResult) {
          // it was started without asking for a result, or the screen below failed on it
          System.out.println("  no result delivered: " + notStartedForResult);
        }
        below.resume();
        pass(1000);
      } else {
        return current;
      }
    }
  }

  /** The windows the hands reach, the top one first: a dialog the screen in front shows, then the screen. */
  private List<View> windows() throws Exception {
    Activity front = front();
    List<View> roots = new ArrayList<>();
    for (Dialog dialog : ShadowDialog.getShownDialogs()) {
      Context owner = dialog.getContext();
      while (!(owner instanceof Activity) && owner instanceof ContextWrapper) owner = ((ContextWrapper) owner).getBaseContext();
      if (dialog.isShowing() && owner == front) roots.add(0, dialog.getWindow().getDecorView());
    }
    roots.add(front.getWindow().getDecorView());
    return roots;
  }

  /** What a view shows as text: a TextView's text, another view's description (an icon's label). */
  private static CharSequence shown(View v) {
    return v instanceof TextView ? ((TextView) v).getText() : v.getContentDescription();
  }

  /** The visible view showing the text. */
  private static View withText(View v, String text) {
    if (v.getVisibility() != View.VISIBLE) return null;
    if (shown(v) != null && shown(v).toString().trim().equals(text)) return v;
    for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
      View found = withText(((ViewGroup) v).getChildAt(i), text);
      if (found != null) return found;
    }
    return null;
  }

  private void shoot() throws Exception {
    Activity activity = front();
    View root = activity.getWindow().getDecorView();
    // drawn first, as a phone draws: views that move while drawn (an opening drawer) settle then
    Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
    root.draw(new Canvas(bitmap));
    ShadowLooper.idleMainLooper();
    System.out.println("Screen " + activity.getClass().getName() + (activity.isFinishing() ? " (finishing)" : ""));
    for (View window : windows()) dump(window, "  ");
    File dir = new File(System.getProperty("launch.out", "target/screenshots"));
    dir.mkdirs();
    File png = new File(dir, String.format("%02d-%s.png", ++shots, activity.getClass().getSimpleName()));
    try (FileOutputStream out = new FileOutputStream(png)) {
      bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
    }
    System.out.println("Screenshot: " + png.getAbsolutePath());
  }

  private static void dump(View v, String indent) {
    if (v.getVisibility() != View.VISIBLE) return;
    String id = "";
    try { if (v.getId() > 0) id = " #" + v.getResources().getResourceEntryName(v.getId()); } catch (Exception ignored) { }
    String text = shown(v) != null ? " \"" + shown(v) + "\"" : "";
    System.out.println(indent + v.getClass().getSimpleName() + id + text
        + " [" + v.getLeft() + "," + v.getTop() + " " + v.getWidth() + "x" + v.getHeight() + "]");
    if (v instanceof ViewGroup) {
      ViewGroup g = (ViewGroup) v;
      for (int i = 0; i < g.getChildCount(); i++) dump(g.getChildAt(i), indent + "  ");
    }
  }
}
