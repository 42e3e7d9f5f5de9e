/*
 * Test helpers that play the Android host around the app under Robolectric. A test first calls
 * startServer, so the services the app builds from then on reach the stub server, then prepare,
 * which does what the manifest and Firebase would do before the app runs. launch, home, next and
 * nextController then walk the app from screen to screen. Most waits go through idleUntil, which
 * advances the main looper in small steps until a condition holds, so work posted from background
 * threads and delayed messages gets run.
 */
package br.com.jalvonex.itallianhairtech;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.core.content.FileProvider;

import br.com.jalvonex.itallianhairtech.activity.home.MainActivity;
import br.com.jalvonex.itallianhairtech.activity.intro.SplashActivity;
import br.com.jalvonex.itallianhairtech.network.ServiceFactory;

import com.google.android.material.navigation.NavigationView;
import com.google.firebase.FirebaseApp;
import com.squareup.picasso.PicassoProvider;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

/**
 * Plays Android's part around the app under Robolectric: the stub server as its backend, the
 * manifest's providers and Firebase's initialisation that run before the app's code, the intro
 * video, and the main looper.
 */
public final class AppHost {

    private AppHost() {
    }

    /**
     * Starts the stub server on a free loopback port and points the app at it.
     */
    public static StubServer startServer() throws IOException {
        // Port 0 asks for any free port, so the address is only known after start, which is why
        // getBaseUrl is read after it.
        StubServer server = new StubServer(0, new File("stubs"));
        server.start();
        // ServiceFactory reads this property on every createService, so every service built after
        // this call reaches this server.
        System.setProperty(ServiceFactory.SERVER_URL_PROPERTY, server.getBaseUrl());
        return server;
    }

    public static Application prepare() {
        Application application = RuntimeEnvironment.getApplication();
        // Initialised once per application only, as FirebaseApp.initializeApp throws when the
        // default app already exists.
        if (FirebaseApp.getApps(application).isEmpty())
            FirebaseApp.initializeApp(application);
        // Picasso's content provider is created here, as the manifest's provider would be at
        // process start.
        Robolectric.setupContentProvider(PicassoProvider.class);
        clearFileProviderRoots();
        return application;
    }

    /**
     * A new process knows no file provider roots; this JVM keeps those of an earlier test's
     * directories in FileProvider's static cache.
     */
    private static void clearFileProviderRoots() {
        try {
            // sCache is the private static field FileProvider keeps its roots in; a missing field
            // ends in the AssertionError below.
            Field cache = FileProvider.class.getDeclaredField("sCache");
            cache.setAccessible(true);
            ((Map<?, ?>) cache.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * The device loses its connection.
     */
    public static void goOffline() {
        ConnectivityManager connectivityManager = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // The shadow then reports no active network, so ServiceFactory.hasInternetConnection gives
        // false.
        shadowOf(connectivityManager).setActiveNetworkInfo(null);
    }

    /**
     * Runs the main looper, its clock included, until the condition holds (10 s at most).
     */
    public static void idleUntil(BooleanSupplier condition) {
        // A wall-clock deadline, because idleFor moves only the looper's own clock and says
        // nothing about real time spent.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end)
                throw new AssertionError("Timed out waiting");
            // Moves the looper's clock 10 ms and runs what falls due, so delayed messages fire;
            // the short sleep then lets background threads get on.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /**
     * The intro video gets ready and plays to its end, as the media player would tell it.
     */
    public static void playIntroVideo(SplashActivity splash) {
        VideoView videoView = splash.findViewById(R.id.activity_splash_video_view);
        // Waits until the splash screen has given the VideoView its prepared listener, which the
        // calls below invoke.
        idleUntil(() -> shadowOf(videoView).getOnPreparedListener() != null);
        MediaPlayer player = new MediaPlayer();
        // Marked PREPARED so that what the listener does with the player, such as starting it,
        // acts as on a prepared player.
        shadowOf(player).setState(ShadowMediaPlayer.State.PREPARED);
        shadowOf(videoView).getOnPreparedListener().onPrepared(player);
        // Fires the completion listener the player holds, as at the video's end.
        shadowOf(player).invokeCompletionListener();
    }

    /**
     * Launches the app as the launcher does: SplashActivity, its video played.
     */
    public static SplashActivity launch() {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClass(RuntimeEnvironment.getApplication(), SplashActivity.class);
        // setup() takes the activity through create, start, resume and visible, as a real launch
        // would.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launcher).setup().get();
        playIntroVideo(splash);
        return splash;
    }

    /**
     * Launches the app and waits for its home screen, the catalogue synced.
     */
    public static MainActivity home() {
        // The splash starts MainActivity after its video; next waits for that start and builds the
        // screen from its intent.
        return next(launch(), MainActivity.class);
    }

    /**
     * Taps the drawer's item, as a user does.
     */
    public static void openDrawerItem(Activity activity, int itemId) {
        NavigationView navigationView = activity.findViewById(R.id.nav_view);
        // performIdentifierAction runs the item's action as a tap would, without the drawer being
        // opened.
        navigationView.getMenu().performIdentifierAction(itemId, 0);
    }

    /**
     * Waits for an alert with a message to show, and gives it. A progress dialog is no alert: its
     * message stands in a view of its own.
     */
    public static Dialog waitForAlert() {
        // The latest dialog can change between checks, so each check reads it again; a showing
        // progress dialog keeps the wait going until an alert replaces it.
        idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && !(ShadowDialog.getLatestDialog() instanceof ProgressDialog)
                && ShadowDialog.getLatestDialog().findViewById(android.R.id.message) != null);
        return ShadowDialog.getLatestDialog();
    }

    /**
     * Puts a small view first in the layout, and gives the threads that draw it from then on.
     */
    public static Set<Thread> drawingThreads(ViewGroup layout) {
        // A concurrent set, as it is filled from draw on whichever thread draws and read by the
        // test.
        Set<Thread> threads = ConcurrentHashMap.newKeySet();
        View view = new View(layout.getContext()) {
            @Override
            public void draw(Canvas canvas) {
                threads.add(Thread.currentThread());
                super.draw(canvas);
            }
        };
        layout.addView(view, 0, new ViewGroup.LayoutParams(10, 10));
        // Waits for the first layout pass; the threads of that pass are cleared below, so the set
        // holds only draws after the return.
        idleUntil(() -> view.getWidth() > 0);
        threads.clear();
        return threads;
    }

    public static String message(Dialog dialog) {
        // Expects a TextView under android.R.id.message, as waitForAlert makes sure of; on other
        // dialogs findViewById gives null and this throws.
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    /**
     * Dismisses the dialog as a user would, and runs its dismiss listener.
     */
    public static void dismiss(Dialog dialog) {
        dialog.dismiss();
        // Dialog posts its dismiss message, so idling the looper is what calls the dismiss
        // listener.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Waits for the activity to start another screen, and brings that screen up.
     */
    public static <T extends Activity> T next(Activity from, Class<T> type) {
        return nextController(from, type).get();
    }

    /**
     * As next, giving the screen's controller, e.g. to recreate it.
     */
    public static <T extends Activity> ActivityController<T> nextController(Activity from, Class<T> type) {
        // An array so the lambda can keep the intent it polls; getNextStartedActivity removes the
        // intent it returns, so it is read only once.
        Intent[] intent = new Intent[1];
        idleUntil(() -> (intent[0] = shadowOf(from).getNextStartedActivity()) != null);
        assertNotNull(intent[0].getComponent());
        // Only the class name is checked, so a start of the wrong screen fails here rather than
        // building it.
        assertEquals(type.getName(), intent[0].getComponent().getClassName());
        // The screen is built from the started intent itself, so it keeps the extras the app put
        // in.
        return Robolectric.buildActivity(type, intent[0]).setup();
    }
}
