/*
 * AppHost first brings up the stub server and readies the app, then launches it and follows it to
 * MainActivity. The run then waits for the banner pager to hold pages and for the first page's
 * ImageView to hold a drawable, and only then prints and captures the screen. The server is
 * stopped at the end.
 */
package br.com.jalvonex.itallianhairtech;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import androidx.viewpager.widget.ViewPager;

import br.com.jalvonex.itallianhairtech.activity.home.MainActivity;
import br.com.jalvonex.itallianhairtech.adapter.BannerPagerAdapter;
import br.com.jalvonex.itallianhairtech.model.Media;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.time.Duration;

import stubserver.StubServer;

/**
 * The start command (see README): runs the app in Robolectric against the stub server, from the
 * launcher to the home screen, prints what the home screen shows and saves its screenshot to
 * target/home.png. Its name keeps it out of the plain test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class StartApp {

    @Test
    public void start() throws Exception {
        StubServer server = AppHost.startServer();
        AppHost.prepare();
        MainActivity main = AppHost.next(AppHost.launch(), MainActivity.class);

        ViewPager pager = main.findViewById(R.id.activity_main_banner_view_pager);
        AppHost.idleUntil(() -> pager.getAdapter().getCount() > 0);
        // Index 0 exists only after the wait above. The banner's Media is read from the page
        // fragment's arguments under Media.ARG, not from its view.
        Media first = ((BannerPagerAdapter) pager.getAdapter()).getItem(0).getArguments().getParcelable(Media.ARG);
        // The pager's first child view is the page whose image is awaited next; a drawable set on
        // it means the picture has arrived.
        ImageView firstImage = pager.getChildAt(0).findViewById(R.id.fragment_media_image_view);
        AppHost.idleUntil(() -> firstImage.getDrawable() != null);
        // Picasso fades the picture in
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        System.out.println("Home screen: " + main.getTitle());
        System.out.println("Banners: " + pager.getAdapter().getCount());
        System.out.println("First banner: " + first.getTitle());

        View screen = main.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size, which the w360dp-h640dp qualifier
        // fixes. Under NATIVE graphics mode, draw() paints real pixels into it, so the PNG shows
        // the screen as laid out.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/home.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: target/home.png");
        server.stop();
    }
}
