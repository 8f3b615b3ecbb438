/*
 * Opens the app with the same Phone setup and local YouTube server that the tests use.
 * GraphicsMode NATIVE lets drawing the window produce real pixels. The qualifier fixes the screen
 * size and density for both the layout and the picture.
 */
package com.jalretra.converter.music.mp3;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

import stubserver.YouTubeStubServer;

/**
 * Starts the app as a phone would: `mvn -q test -Dtest=StartApp`. Prints the texts on the main
 * screen and writes a picture of it to target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        YouTubeStubServer server = Phone.startServer();
        Phone.setUp();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Idles once so that work posted during the start is on screen before the texts are read.
        Phone.waitFor(() -> true);

        View root = activity.getWindow().getDecorView();
        System.out.println("Music Converter is running; the stand-in YouTube server answers at " + server.root());
        System.out.println("Texts on the screen:");
        printTexts(root);

        // The bitmap takes the decor view's size. PNG is lossless, so the quality value 100 has no
        // effect.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Picture of the screen: target/start.png");
        server.stop();
    }

    private static void printTexts(View view) {
        // Skips a view that is not shown or has no visible area on screen, along with all its
        // children.
        if (!view.isShown() || !view.getGlobalVisibleRect(new Rect())) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            CharSequence hint = ((TextView) view).getHint();
            // Text comes first. A hint is printed in brackets only when the text is empty, as with
            // an empty input field.
            if (text.length() > 0) {
                System.out.println("  " + text);
            } else if (hint != null) {
                System.out.println("  [" + hint + "]");
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
