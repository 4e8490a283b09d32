/*
 * Drives the connected-class pages of MainActivity through Robolectric, following the path home
 * tile, class row, publication row, exercise grid. After each step it checks the page number held
 * in numAffiche and the exercise file that opens. The helpers grille, grilleAffichee and
 * clicExercice pair every click with attend, so each page's main-thread work has run before the
 * next click looks for its views. vue feeds a QR image from the test resources to the camera
 * view's onFrame. The tests cover tile colours, an unreadable list entry, time windows set through
 * qrcode3min and qrcode1min, and codes A and B against an unknown code.
 */
package com.syririx.ching_link;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.opencv.android.CameraBridgeViewBase;
import org.opencv.core.Mat;
import org.opencv.imgcodecs.Imgcodecs;
import org.opencv.imgproc.Imgproc;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ClasseConnecteTest extends Appareil {

    /** From the home page: the class's button, then the publication's; the exercise grid. */
    static MyGridView grille(MainActivity activity, int classe, int publication) {
        // The class and publication arguments are child positions in the two LinearLayouts, so (0,
        // 0) picks the first class and its first publication. attend runs after each performClick
        // because the next row list is built only when the main looper runs.
        clic(activity, R.id.accueil_classeConnecte);
        ((LinearLayout) activity.findViewById(R.id.ccClasse)).getChildAt(classe).performClick();
        attend();
        ((LinearLayout) activity.findViewById(R.id.ccPublicationListe)).getChildAt(publication).performClick();
        attend();
        return grilleAffichee(activity);
    }

    static MyGridView grilleAffichee(MainActivity activity) {
        // Fails the test unless the app shows page 33, the page that holds the grid. The grid is
        // then read as the first child of ccExerciceListe.
        assertEquals(33, activity.numAffiche);
        return (MyGridView) ((LinearLayout) activity.findViewById(R.id.ccExerciceListe)).getChildAt(0);
    }

    static void clicExercice(MyGridView grille, int position) {
        // No view is passed, and the position is also used as the item id.
        grille.performItemClick(null, position, position);
        attend();
    }

    /** What the camera sees: a QR code image from the test resources. */
    static Mat vue(MainActivity activity, String qrcode) {
        // imread gives BGR channels, and the RGBA copy is what onFrame receives. The frame onFrame
        // returns is handed back so a test can check it; it is null for an unknown code.
        Mat image = Imgcodecs.imread("src/test/resources/qr/" + qrcode + ".png");
        Mat rgba = new Mat();
        Imgproc.cvtColor(image, rgba, Imgproc.COLOR_BGR2RGBA);
        Mat affiche = ((CameraBridgeViewBase) activity.findViewById(R.id.camera_view)).onFrame(rgba);
        attend();
        return affiche;
    }

    @Test
    public void lesClassesLesPublicationsEtLaGrille() throws Exception {
        MainActivity activity = demarreProfTest();
        clic(activity, R.id.accueil_classeConnecte);
        assertEquals(Arrays.asList("Seconde A", "Premiere B"), textes(activity.findViewById(R.id.ccClasse)));
        activity.onBackPressed();

        MyGridView grille = grille(activity, 0, 0);

        int[] fonds = {R.drawable.classeconnecte_exercice_vert, R.drawable.classeconnecte_exercice_orange, R.drawable.classeconnecte_exercice_gris};
        // The three tiles must read "Ex 1" to "Ex 3" on green, orange and grey backgrounds, in
        // that order. Each colour is checked through the resource id the drawable was created
        // from.
        for (int i = 0; i < 3; i++) {
            TextView exercice = (TextView) grille.getAdapter().getView(i, null, grille);
            assertEquals("Ex " + (i + 1), exercice.getText().toString());
            assertEquals(fonds[i], shadowOf(exercice.getBackground()).getCreatedFromResId());
        }
        clicExercice(grille, 0);
        assertEquals(34, activity.numAffiche);
        assertEquals("e1-1", activity.pdfExerciceFichier);
        assertTrue(activity.findViewById(R.id.pdfView).isShown());
    }

    @Test
    public void unExerciceIllisibleNeCassePasLaGrille() throws Exception {
        installeProfTest();
        // This single row replaces the downloaded list before start. The test then expects two
        // tiles, an "Erreur lecture fichier feuille" dialog, and a click on the second tile that
        // leaves the app on the grid page.
        ecrit(dossierSysteme(), ".liste_publication_12.txt", "2\n12\nSeconde A\nSeconde A;Fonctions;1;1;1-1-1-1|2-1-2;1");
        MainActivity activity = demarre().get();
        attend(Appareil::telechargementsFinis);

        MyGridView grille = grille(activity, 0, 0);
        assertEquals(2, grille.getChildCount());
        assertTrue(dialogue().contains("Erreur lecture fichier feuille"));

        clicExercice(grille, 1);
        assertEquals(33, activity.numAffiche);
    }

    @Test
    public void horsDesDelaisLeQrcodeDansLesDelaisLaFeuillePubliee() throws Exception {
        MainActivity activity = demarreProfTest();
        MyGridView grille = grille(activity, 0, 0);

        // With no time window open, the second exercise goes to page 35 instead of opening.
        clicExercice(grille, 1);
        assertEquals(35, activity.numAffiche);

        activity.onBackPressed();
        // Setting qrcode3min to now puts the app inside that window, so the same tile now opens
        // e1-2 on page 34.
        activity.qrcode3min = System.currentTimeMillis();
        clicExercice(grilleAffichee(activity), 1);
        assertEquals(34, activity.numAffiche);
        assertEquals("e1-2", activity.pdfExerciceFichier);

        // Backs out until numAffiche reaches 0. The starting value 34 only enters the loop; after
        // each press page is read again from numAffiche.
        for (int page = 34; page > 0; page = activity.numAffiche) activity.onBackPressed();
        // The second class's second publication: its first exercise keeps the grid page and shows
        // the "Accès Qrcode" dialog.
        clicExercice(grille(activity, 1, 1), 0);
        assertEquals(33, activity.numAffiche);
        assertEquals("Accès Qrcode", dialogue().get(0));
    }

    @Test
    public void leCodeBOuvreLExercicePourUneMinute() throws Exception {
        MainActivity activity = demarreProfTest();
        clicExercice(grille(activity, 0, 0), 1);

        vue(activity, "test-qr-B");

        assertEquals(36, activity.numAffiche);
        assertEquals("e1-2", activity.pdfExerciceFichier);
        TextView compteur = activity.findViewById(R.id.pdfView_compteur);
        assertEquals("Temps restant : 60s", compteur.getText().toString());
        // Moving qrcode1min back by 59 s and running 250 ms of looper time lets the counter redraw
        // as 1 s. One more second closes the window and brings back the grid.
        activity.qrcode1min -= 59000;
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
        assertEquals("Temps restant : 1s", compteur.getText().toString());
        activity.qrcode1min -= 1000;
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
        assertEquals(33, activity.numAffiche);
    }

    @Test
    public void leCodeASansLimiteUnAutreCodeRefuseAnnulerRevient() throws Exception {
        MainActivity activity = demarreProfTest();
        clicExercice(grille(activity, 0, 0), 1);

        // An unknown code makes onFrame return null and shows the "QR-code non-reconnu" toast, and
        // the app stays on page 35.
        assertNull(vue(activity, "autre"));
        assertTrue(ShadowToast.showedToast("QR-code non-reconnu"));
        assertEquals(35, activity.numAffiche);

        // Cancel returns to the grid. Code A then opens the third exercise with no
        // pdfView_compteur view, unlike code B.
        clic(activity, R.id.buttonCancel);
        clicExercice(grilleAffichee(activity), 2);
        vue(activity, "test-qr-A");
        assertEquals(36, activity.numAffiche);
        assertEquals("e1-3", activity.pdfExerciceFichier);
        assertNull(activity.findViewById(R.id.pdfView_compteur));
    }
}
