package icl.global.dialer;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import operator.OperatorServer;
import phone.PhoneProvider;

/**
 * The start: runs Home on Robolectric with the operator and phone stand-ins, clicks the tab named
 * by -Dtab (call, recent_call, contact_tab or settings) if given, and saves a picture of the screen.
 * mvn -q test -Dtest=StartHome [-Dtab=recent_call]
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartHome {

    @Test
    public void start() throws Exception {
        OperatorServer.start();
        PhoneProvider.install().addContacts("stubs/device/contacts.txt");
        Home home = Robolectric.buildActivity(Home.class).setup().get();
        String tab = System.getProperty("tab");
        if (tab != null)
            home.findViewById(home.getResources().getIdentifier(tab, "id", home.getPackageName())).performClick();
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
        View screen = home.getWindow().getDecorView();
        Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(picture));
        File png = new File("target", tab == null ? "home.png" : "home-" + tab + ".png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen saved: " + png.getAbsolutePath());
    }
}
