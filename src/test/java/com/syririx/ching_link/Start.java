/*
 * Runs with native graphics so the views really draw into a bitmap. Appareil.demarre starts the
 * app with the permissions granted. After two seconds of main-thread time it prints the page
 * number, every visible text, the texts of an open dialog and the last toast. The screenshot draws
 * the decor view first, then the dialog window centred on top, and writes the result as a PNG.
 */
package com.syririx.ching_link;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;

/**
 * The launcher, not a test (start.sh runs it; the test run does not): copies the files of the
 * folder named by -Dstart.data, if any, into the app's private folder, starts MainActivity as a
 * phone does, then prints what the screen holds and draws it to target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void start() throws Exception {
        // An absent or empty start.data skips seeding. Files are copied flat by name, and
        // Files.copy throws if a file of that name already exists.
        String donnees = System.getProperty("start.data", "");
        if (!donnees.isEmpty()) {
            Appareil.dossierSysteme().mkdirs();
            for (File f : new File(donnees).listFiles()) {
                Files.copy(f.toPath(), new File(Appareil.dossierSysteme(), f.getName()).toPath());
            }
        }
        MainActivity activity = Appareil.demarre().get();
        // Two seconds of looper time let delayed main-thread tasks run before the screen is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

        View ecran = activity.getWindow().getDecorView();
        System.out.println("=== Écran (page " + activity.numAffiche + ") ===");
        for (String texte : Appareil.textes(ecran)) System.out.println("  " + texte);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A dialog counts only while it is showing. Otherwise fenetre is null, and the dialog is
        // neither printed nor drawn.
        View fenetre = dialog != null && dialog.isShowing() ? dialog.getWindow().getDecorView() : null;
        if (fenetre != null) {
            System.out.println("=== Dialogue ===");
            for (String texte : Appareil.textes(fenetre)) System.out.println("  " + texte);
        }
        if (ShadowToast.getTextOfLatestToast() != null) {
            System.out.println("=== Dernier toast ===\n  " + ShadowToast.getTextOfLatestToast());
        }

        Bitmap image = Bitmap.createBitmap(ecran.getWidth(), ecran.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(image);
        ecran.draw(canvas);
        if (fenetre != null) {
            // Centres the dialog on the screen. For example, a 1080x1920 screen and a 900x600
            // dialog give an offset of (90, 660).
            canvas.translate((ecran.getWidth() - fenetre.getWidth()) / 2f, (ecran.getHeight() - fenetre.getHeight()) / 2f);
            fenetre.draw(canvas);
        }
        try (FileOutputStream png = new FileOutputStream("target/screen.png")) {
            // PNG is lossless, so the quality value 100 does not change the output.
            image.compress(Bitmap.CompressFormat.PNG, 100, png);
        }
        System.out.println("=== target/screen.png ===");
    }
}
