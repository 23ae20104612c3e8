/*
 * Finds the activity the manifest names as launcher, starts it through Robolectric's full setup,
 * and lets it settle for about two seconds. It then prints the class and the texts of its window,
 * and draws the decor view into a bitmap that is written as target/start.png.
 */
package comcom.traffic;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/** The start: the server stand-in, then the manifest's launcher activity; prints its texts and saves target/start.png. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start extends AppTest {
    @Test
    public void start() throws Exception {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The class is loaded by the name in the launch intent, so this test follows whatever
        // activity the manifest marks as launcher.
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(launcher, launch).setup();
        Activity activity = controller.get();
        // Fifty rounds of waitFor plus a 40 ms sleep give background answers about two seconds of
        // real time to arrive and be handled before the screen is read.
        for (int i = 0; i < 50; i++) {
            waitFor(() -> true);
            Thread.sleep(40);
        }
        View root = activity.getWindow().getDecorView();
        System.out.println("Screen " + activity.getClass().getName() + ": " + texts(root));
        Bitmap picture = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(picture));
        // The path is relative to the working directory; FileOutputStream throws
        // FileNotFoundException if the target directory does not exist.
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Picture: target/start.png");
    }
}
