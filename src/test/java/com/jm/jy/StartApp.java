package com.jm.jy;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.model.InitializationError;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.config.ConfigurationRegistry;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The start (README): launches the app at its launcher activity against the stand-in server. Where
 * Robolectric ships its native graphics library for this machine it writes a screenshot of the first
 * screen; elsewhere it runs with Robolectric's default graphics and prints the first screen's visible
 * texts. No surefire pattern matches this name, so `mvn test` skips it; run it with
 * `mvn -q test -Dtest=StartApp`.
 */
@RunWith(StartApp.Graphics.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp extends AppHarness {

    /** Robolectric with native graphics where the library is shipped for this machine, else its default. */
    public static class Graphics extends RobolectricTestRunner {
        static {
            String os = System.getProperty("os.name").toLowerCase(Locale.ROOT).replaceAll("^(mac|windows).*", "$1");
            String arch = System.getProperty("os.arch").replace("amd64", "x86_64");
            if (Graphics.class.getClassLoader().getResource("native/" + os + "/" + arch + "/") != null) {
                System.setProperty("robolectric.graphicsMode", "NATIVE");
            }
        }

        public Graphics(Class<?> test) throws InitializationError {
            super(test);
        }
    }

    @Test
    public void start() throws Exception {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity activity = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
        waitFor("first screen", () -> true);
        View root = activity.getWindow().getDecorView();
        String shown;
        if (ConfigurationRegistry.get(GraphicsMode.Mode.class) == GraphicsMode.Mode.NATIVE) {
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            File png = new File("target/start-screen.png").getAbsoluteFile();
            try (FileOutputStream out = new FileOutputStream(png)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            shown = "screenshot: " + png;
        } else {
            List<String> texts = new ArrayList<>();
            visibleTexts(root, texts);
            shown = "visible texts (no native graphics for this machine): " + texts;
        }
        System.out.println("Server: http://" + server.domain() + "  first screen: "
                + activity.getClass().getName() + "  " + shown);
    }

    private static void visibleTexts(View view, List<String> texts) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                visibleTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
