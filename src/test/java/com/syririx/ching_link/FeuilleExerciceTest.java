/*
 * Tests the compilation-sheet page. Its sheets are listed for the class chosen in the spinner, and
 * a sheet opens its PDF on page 11. Without any class the page shows a message instead of the
 * selector. A stored PDF the viewer cannot load is deleted, and the app stays on page 1.
 */
package com.syririx.ching_link;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.LinearLayout;
import android.widget.Spinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class FeuilleExerciceTest extends Appareil {

    @Test
    public void lesFeuillesPublieesDeLaClasseEtLeurPdf() throws Exception {
        MainActivity activity = demarreProfTest();
        clic(activity, R.id.accueil_compilation);
        LinearLayout feuilles = activity.findViewById(R.id.feuille_compilation);
        // textes collects labels in child order, so the order of the sheets is checked too, each
        // label ending in " \n(Feuille n)".
        assertEquals(Arrays.asList("Feuille Fonctions \n(Feuille 1)", "Feuille Vecteurs \n(Feuille 2)"), textes(feuilles));

        ((Spinner) activity.findViewById(R.id.choixClasseSelectId)).setSelection(1);
        // The spinner's selection is handled on the main looper, so attend must run before the
        // list shows the second class's only sheet.
        attend();
        assertEquals(Arrays.asList("Feuille Suites \n(Feuille 3)"), textes(feuilles));

        feuilles.getChildAt(0).performClick();
        attend();
        assertEquals(11, activity.numAffiche);
        assertEquals("p-12-3-1", activity.pdfCompilationFichier);
        assertTrue(activity.findViewById(R.id.pdfView).isShown());
        // A sheet PDF shows no countdown view.
        assertNull(activity.findViewById(R.id.pdfView_compteur));
        assertFalse(ShadowToast.showedToast("Erreur dans le chargement du PDF"));
    }

    @Test
    public void sansClasseUnMessage() throws Exception {
        // Only the teacher file is written, with no list, so no class exists: page 1 shows the
        // message and no feuille_classe_select view.
        ecrit(dossierSysteme(), ".prof.txt", PROF_TEST);
        MainActivity activity = demarre().get();

        clic(activity, R.id.accueil_compilation);

        assertEquals(1, activity.numAffiche);
        assertTrue(textes(activity.findViewById(R.id.feuille_classe_text)).get(0).startsWith("Aucune classe actuellement définie"));
        assertNull(activity.findViewById(R.id.feuille_classe_select));
    }

    @Test
    public void unPdfIllisibleEstEfface() throws Exception {
        MainActivity activity = demarreProfTest();
        File pdf = new File(dossierStockage(), "p-12-1-1");
        // Writing text over p-12-1-1 makes the PDF load fail. The app must then delete the file,
        // show both toasts and stay on page 1.
        ecrit(dossierStockage(), pdf.getName(), "pas un PDF");
        clic(activity, R.id.accueil_compilation);

        ((LinearLayout) activity.findViewById(R.id.feuille_compilation)).getChildAt(0).performClick();
        attend();

        assertFalse(pdf.exists());
        assertTrue(ShadowToast.showedToast("Erreur dans le chargement du PDF"));
        assertTrue(ShadowToast.showedToast("Le fichier a été effacé. Mettre à jour la liste des fichiers."));
        assertEquals(1, activity.numAffiche);
    }
}
