package com.dorsatix.chettinad_thari;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.FileOutputStream;

/**
 * The start command (README): Android's part as host. Launches the launcher activity, starts each
 * screen the app asks for, and when the app rests prints the screen on show and writes its PNG.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends ShopTest {
    @Test
    public void start() throws Exception {
        Activity screen = launch(Splash_Screen.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
        for (Intent next; (next = nextScreen(screen, 8)) != null; ) screen = start(next);
        View view = screen.getWindow().getDecorView();
        Dialog dialog = ShadowDialog.getLatestDialog();
        System.out.println("On screen: " + screen.getClass().getSimpleName());
        System.out.println("Texts: " + texts(view));
        if (dialog != null && dialog.isShowing()) System.out.println("Dialog: " + texts(dialog.getWindow().getDecorView()));
        Bitmap bitmap = Bitmap.createBitmap(Math.max(view.getWidth(), 1), Math.max(view.getHeight(), 1), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        String png = System.getProperty("screen.png", "target/screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen written to " + png);
    }
}
