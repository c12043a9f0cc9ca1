package com.example.yinleme.zhuanzhuandashi;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.example.yinleme.zhuanzhuandashi.activity.ui.activity.MainActivity;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * The start command (README): launches the app as the host would, against the stand-in server,
 * prints what the main window shows and writes its screenshot. Not part of the test suite (its
 * name matches no test pattern); run it with -Dtest=AppLauncher.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class AppLauncher extends AppTestBase {

    @Test
    public void start() throws Exception {
        MainActivity main = launchToMain();
        waitFor("the Home banner", () -> main.findViewById(R.id.fragment_home_banner).getVisibility() == View.VISIBLE);
        View window = main.getWindow().getDecorView();
        System.out.println("== " + main.getClass().getSimpleName() + " shows:");
        for (String text : visibleTexts(window)) {
            System.out.println("  " + text);
        }
        window.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        window.layout(0, 0, 1080, 1920);
        Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(bitmap));
        File png = new File(System.getProperty("screenshot", "target/main-window.png")).getAbsoluteFile();
        try (OutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== screenshot: " + png);
    }
}
