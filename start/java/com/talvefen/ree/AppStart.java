package com.talvefen.ree;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.ResultReceiver;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.acra.ACRA;
import org.acra.config.ACRAConfiguration;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start. Robolectric is the host and this class does the system's part: the application is
 * created from the manifest, the launcher activity is started with the launcher intent, each activity and
 * service that the app starts is started in turn, and the main looper is idled so that async work arrives.
 * Then the texts of the main screen are printed and a screenshot is saved as target/app-start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    public static void main(String[] args) {
        // Run outside a test runner. The server starts only if the port is free, and the exit code
        // is 1 on any failure.
        standin.WebStandIn.startIfFree(Integer.getInteger("standin.port", 8765));
        Result result = JUnitCore.runClasses(AppStart.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws Exception {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(RuntimeEnvironment.getApplication(), "com.talvefen.ree.BasePnerbitArchivedIncomes");
        Activity screen = follow(launcher);
        View root = screen.getWindow().getDecorView();
        System.out.println("Main screen: " + screen.getClass().getSimpleName());
        printTexts(root);
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/app-start.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + png.getAbsolutePath());
    }

    /** Intents without a component that the app started (choosers, views of links and files). */
    public static final List<Intent> OTHERS_STARTED = new ArrayList<>();
    private static final Map<String, ServiceController<? extends Service>> SERVICES = new HashMap<>();
    private static Application application;
    /**
     * A copy taken when the class loads, before any answer changed the engines. newProcess
     * restores a fresh copy of it each time.
     */
    private static final int[] FIRST_ENGINES = DownloadTask.ENGINES.clone();

    /** Starts the activity of the intent and whatever it starts in turn; returns the last activity. */
    public static Activity follow(Intent intent) throws Exception {
        // A different application instance means a new test has begun. The static state left by
        // the earlier one is reset once, here.
        if (application != RuntimeEnvironment.getApplication()) {
            newProcess();
        }
        Activity activity = null;
        // Each activity is set up in turn. settle returns the next activity intent of the app's
        // own package, or null once nothing more is started.
        while (intent != null) {
            activity = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
                    .asSubclass(Activity.class), intent).setup().get();
            intent = settle();
        }
        return activity;
    }

    /**
     * As in a new process (done for each new application): no static state of an app started before in this JVM
     * stays, and the player service, which the app binds with BIND_AUTO_CREATE, is created for the bind.
     */
    public static void newProcess() throws Exception {
        application = RuntimeEnvironment.getApplication();
        SERVICES.clear();
        OTHERS_STARTED.clear();
        DownloadTask.ENGINES = FIRST_ENGINES.clone();
        // These singletons would otherwise outlive the application they were made for. With null,
        // the next getInstance builds them anew.
        ReflectionHelpers.setStaticField(DatabaseHelper.class, "mInstance", null);
        ReflectionHelpers.setStaticField(PicassoHolder.class, "instance", null);
        ReflectionHelpers.setStaticField(Class.forName("android.support.design.widget.SnackbarManager"), "sSnackbarManager", null);
        // FileProvider caches its path handling per authority, and the entries left from the
        // earlier application are dropped.
        ReflectionHelpers.<Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
        if (ReflectionHelpers.getStaticField(ACRA.class, "mApplication") != application) {
            // ACRA ignores a second set-up in one JVM: it is made again for this application, as its own set-up left it.
            ACRAConfiguration config = ACRA.getConfig();
            ReflectionHelpers.setStaticField(ACRA.class, "mApplication", null);
            ACRA.init(application, config);
            ACRA.getErrorReporter().setEnabled(false);
        }
        Intent bind = new Intent(application, AlthoughConnectingHelpedBlitar.class);
        // The bind then gets this service's binder at once, with no system to create the service.
        shadowOf(application).setComponentNameAndServiceForBindService(bind.getComponent(), service(bind).get().onBind(bind));
    }

    /** As on a device, a ResultReceiver's send posts the result to its Handler (Robolectric's own shadow calls it on the sender's thread). */
    @Implements(ResultReceiver.class)
    public static class RealResultReceiver {
    }

    /** The running instance of the intent's service, created on first use. */
    public static ServiceController<? extends Service> service(Intent intent) throws Exception {
        String name = intent.getComponent().getClassName();
        if (!SERVICES.containsKey(name)) {
            SERVICES.put(name, Robolectric.buildService(Class.forName(name).asSubclass(Service.class), intent).create());
        }
        return SERVICES.get(name);
    }

    /** Runs the main looper and starts the services the app asked for, until things are quiet. */
    public static Intent settle() throws Exception {
        // Each round idles 200 ms and sleeps 200 ms. Ten rounds in a row with nothing started,
        // about 4 s, end the wait, and any started service or foreign intent sets the count back
        // to 0. An activity of the app's package ends the wait at once.
        for (int quiet = 0; quiet < 10; ) {
            // The looper's clock goes on with real time, so posted frames and delayed work run too.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
            // An intent without a component names no service class, so it is not started.
            if (service != null && service.getComponent() != null) {
                service(service).withIntent(service).startCommand(0, 1);
                quiet = 0;
            }
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            // Activities of other packages are only recorded, not started.
            if (next != null && next.getComponent() != null && next.getComponent().getPackageName().equals(application.getPackageName())) {
                return next;
            } else if (next != null) {
                System.out.println("Started: " + next);
                OTHERS_STARTED.add(next);
                quiet = 0;
            }
            // The real sleep lets background threads, such as network work, post their results
            // before the next idle.
            Thread.sleep(200);
            quiet++;
        }
        return null;
    }

    static void printTexts(View view) {
        // An invisible group hides its children too, so nothing below it is printed.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
