package com.telsano.playtour;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import java.io.File;
import java.io.FileOutputStream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import stubs.server.Backend;

/**
 * Starts the app as a phone would (the start command of the README):
 *   mvn -q test-compile surefire:test@app-tests -Dtest=LaunchApp [-Dlaunch.activity=com.telsano.playtour.ActivityX]
 *       [-Dlaunch.steps=type:idName=text,click:idName,wait:ms,...]
 * Starts the back-end replacement and FTP, builds the Application from the manifest, starts the
 * launcher activity (or the one named), then follows the steps: types text into a view, clicks a
 * view (by id name), or lets time pass. After the start and after each step it prints the view
 * tree of the screen in front and writes target/screenshots/NN-Activity.png.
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
        String kind = step.substring(0, step.indexOf(':'));
        String arg = step.substring(step.indexOf(':') + 1);
        System.out.println("Step " + step);
        if (kind.equals("wait")) {
          pass(Long.parseLong(arg));
        } else {
          Activity front = front();
          String idName = kind.equals("type") ? arg.substring(0, arg.indexOf('=')) : arg;
          int id = front.getResources().getIdentifier(idName, "id", front.getPackageName());
          View view = id == 0 ? null : front.findViewById(id);
          if (view == null) {
            System.out.println("  no view #" + idName + " on " + front.getClass().getSimpleName());
            continue;
          }
          if (kind.equals("type")) ((TextView) view).setText(arg.substring(arg.indexOf('=') + 1));
          else view.performClick();
          pass(1000);
        }
        shoot();
      }
    } finally {
      backend.stop();
    }
  }

  /** Runs the main looper for the given time of the app's clock, letting background work end. */
  private static void pass(long ms) throws InterruptedException {
    for (long t = 0; t < ms; t += 100) {
      ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
      Thread.sleep(20);
    }
  }

  private Activity current;

  private Activity start(Intent intent) throws Exception {
    @SuppressWarnings("unchecked")
    Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
    ActivityController<? extends Activity> c = Robolectric.buildActivity(cls, intent).setup().visible();
    current = c.get();
    return current;
  }

  /** The activity in front: started activities are followed as the app starts them. */
  private Activity front() throws Exception {
    Intent next;
    while ((next = org.robolectric.Shadows.shadowOf(current).getNextStartedActivity()) != null) {
      if (next.getComponent() == null) {
        System.out.println("Started outside the app: " + next);
        continue;
      }
      System.out.println("Opens " + next.getComponent().getClassName());
      start(next);
      pass(1000);
    }
    return current;
  }

  private void shoot() throws Exception {
    Activity activity = front();
    View root = activity.getWindow().getDecorView();
    System.out.println("Screen " + activity.getClass().getName() + (activity.isFinishing() ? " (finishing)" : ""));
    dump(root, "  ");
    Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
    root.draw(new Canvas(bitmap));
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
    String text = v instanceof TextView ? " \"" + ((TextView) v).getText() + "\"" : "";
    System.out.println(indent + v.getClass().getSimpleName() + id + text
        + " [" + v.getLeft() + "," + v.getTop() + " " + v.getWidth() + "x" + v.getHeight() + "]");
    if (v instanceof ViewGroup) {
      ViewGroup g = (ViewGroup) v;
      for (int i = 0; i < g.getChildCount(); i++) dump(g.getChildAt(i), indent + "  ");
    }
  }
}
