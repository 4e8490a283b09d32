package com.syririx.ching_link;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPowerManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * The phone's part, for the tests (which extend it) and the launcher: the app started as a phone
 * starts it, the storage permission accepted when the app asks for it, and the teaching-site
 * stand-in for the tests.
 */
public abstract class Appareil {
    static final String[] PERMISSIONS = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.CAMERA
    };
    static final String PROF_TEST = "test#12#test#test-qr-A#test-qr-B#test-qr-C#test-qr-D";

    /** The app's private folder, where it keeps its teachers and lists. */
    static File dossierSysteme() {
        return RuntimeEnvironment.getApplication().getDir("Ching Link", Context.MODE_PRIVATE);
    }

    static File dossierStockage() {
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS), "chinglink");
    }

    static void ecrit(File dossier, String nom, String texte) throws Exception {
        dossier.mkdirs();
        Files.write(new File(dossier, nom).toPath(), texte.getBytes(StandardCharsets.UTF_8));
    }

    static String lit(File dossier, String nom) throws Exception {
        return new String(Files.readAllBytes(new File(dossier, nom).toPath()));
    }

    /**
     * What a phone holds once the sample teacher's files are downloaded: the teacher, his list and
     * every exercise, sheet and QCM file, under the names the app gives them.
     */
    static void installeProfTest() throws Exception {
        ecrit(dossierSysteme(), ".prof.txt", PROF_TEST);
        File site = new File("stubs/site/data/test");
        Files.copy(new File(site, "publication-liste.txt").toPath(), new File(dossierSysteme(), ".liste_publication_12.txt").toPath());
        dossierStockage().mkdirs();
        for (File f : site.listFiles()) {
            String nom = f.getName().replaceAll("^([0-9]+-[0-9]+)-exercice\\.pdf$", "e$1").replaceAll("-publication\\.pdf$", "");
            if (!nom.endsWith(".txt")) Files.copy(f.toPath(), new File(dossierStockage(), nom).toPath());
        }
    }

    /** Starts MainActivity; when it asks for the storage permission the user accepts. */
    static ActivityController<MainActivity> demarre() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        if (shadowOf(activity).getLastRequestedPermission() != null) {
            shadowOf(activity.getApplication()).grantPermissions(PERMISSIONS);
            int[] accepte = new int[PERMISSIONS.length];
            Arrays.fill(accepte, PackageManager.PERMISSION_GRANTED);
            activity.onRequestPermissionsResult(200, PERMISSIONS, accepte);
        }
        attend();
        return controller;
    }

    /** Starts the app holding the sample teacher's files; waits for the QCM list it fetches. */
    static MainActivity demarreProfTest() throws Exception {
        installeProfTest();
        MainActivity activity = demarre().get();
        attend(Appareil::telechargementsFinis);
        return activity;
    }

    static void clic(MainActivity activity, int id) {
        activity.findViewById(id).performClick();
        attend();
    }

    /** The texts of the dialog shown last, or none when it is closed. */
    static List<String> dialogue() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? textes(dialog.getWindow().getDecorView()) : new ArrayList<>();
    }

    static void okDialogue() {
        ShadowDialog.getLatestDialog().findViewById(R.id.buttonOk).performClick();
        attend();
    }

    /** Runs what the main thread has to do now. */
    static void attend() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main thread, downloads included, until the condition holds (at most 20 s). */
    static void attend(BooleanSupplier condition) throws InterruptedException {
        long fin = System.currentTimeMillis() + 20000;
        attend();
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > fin) throw new AssertionError("délai dépassé");
            Thread.sleep(20);
            attend();
        }
    }

    /** No download under way: each one holds a wake lock until its end is handled. */
    static boolean telechargementsFinis() {
        return ShadowPowerManager.getLatestWakeLock() == null || !ShadowPowerManager.getLatestWakeLock().isHeld();
    }

    /** Every text shown under the view, in order. */
    static List<String> textes(View vue) {
        List<String> textes = new ArrayList<>();
        if (vue.getVisibility() != View.VISIBLE) return textes;
        if (vue instanceof TextView && ((TextView) vue).getText().length() > 0) {
            textes.add(((TextView) vue).getText().toString());
        }
        if (vue instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) vue).getChildCount(); i++) {
                textes.addAll(textes(((ViewGroup) vue).getChildAt(i)));
            }
        }
        return textes;
    }

    /** The teaching-site stand-in, started on a free port for each test class, the app pointed at it. */
    static Process site;
    static String hote;
    /** A stand-in serving a copy of the site's folder, for one test. */
    static Process copie;

    @BeforeClass
    public static void demarreSite() throws Exception {
        site = lanceSite("stubs/site");
        hote = System.getProperty("site.host");
    }

    static Process lanceSite(String dossier) throws Exception {
        Process process = new ProcessBuilder("java", "stubs/site/Site.java", "0", dossier).redirectErrorStream(true).start();
        String ligne = new BufferedReader(new InputStreamReader(process.getInputStream())).readLine();
        if (ligne == null || !ligne.startsWith("Site on port ")) throw new IllegalStateException("site : " + ligne);
        System.setProperty("site.host", "localhost:" + ligne.substring("Site on port ".length()));
        return process;
    }

    /**
     * Points the app started next, for this test, at a site serving a copy of the sample teacher's
     * folder; returns that folder, for the test to change.
     */
    static File copieDuSite() throws Exception {
        File dossier = Files.createTempDirectory("site").toFile();
        File prof = new File(dossier, "data/test");
        prof.mkdirs();
        Files.copy(new File("stubs/site/localhost.p12").toPath(), new File(dossier, "localhost.p12").toPath());
        for (File f : new File("stubs/site/data/test").listFiles()) Files.copy(f.toPath(), new File(prof, f.getName()).toPath());
        copie = lanceSite(dossier.getPath());
        return prof;
    }

    @After
    public void remetLeSite() {
        if (copie != null) copie.destroy();
        copie = null;
        System.setProperty("site.host", hote);
    }

    @AfterClass
    public static void arreteSite() {
        site.destroy();
    }
}
