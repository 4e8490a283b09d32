/*
 * Robolectric tests of the app's start: each launches MainActivity through the Appareil helpers
 * and checks, from the files present in the system folder, which teacher is listed and current,
 * what dialogs appear and how the home tiles look.
 */
package com.syririx.ching_link;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.ColorDrawable;
import android.widget.Spinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class StartTest extends Appareil {

    @Test
    public void sansProfesseurLAccueilEstGriseSousLErreur() {
        MainActivity activity = demarre().get();

        assertTrue(ShadowToast.showedToast("OpenCV loaded"));
        assertTrue(dossierStockage().isDirectory());
        assertEquals(0, activity.numAffiche);
        assertTrue(dialogue().contains("Erreur de sélection du professeur"));
        // With no teacher file, each of these three home tiles has an opaque light grey
        // background.
        for (int tuile : new int[] {R.id.accueil_compilation, R.id.accueil_classeConnecte, R.id.accueil_qcm}) {
            assertEquals(0xFFDDDDDD, ((ColorDrawable) activity.findViewById(tuile).getBackground()).getColor());
        }
    }

    @Test
    public void leProfesseurEnregistreEstDansLaListe() throws Exception {
        ecrit(dossierSysteme(), ".prof.txt", PROF_TEST);

        MainActivity activity = demarre().get();

        Spinner profs = activity.findViewById(R.id.ccIdentifiant);
        assertEquals("test", ((Prof) profs.getSelectedItem()).identifiant);
        assertTrue(dialogue().get(1).startsWith("Il faut télécharger la liste des publications"));
    }

    @Test
    public void unAutreProfesseurChoisiDevientCeluiParDefaut() throws Exception {
        installeProfTest();
        // The other teacher's line comes first, so it is current at start and sits at spinner
        // position 0, with the test teacher at position 1.
        ecrit(dossierSysteme(), ".prof.txt", "autre#5#x#a#b#c#d\n" + PROF_TEST);
        MainActivity activity = demarre().get();
        assertEquals("autre", activity.profActuel.identifiant);

        Spinner profs = activity.findViewById(R.id.ccIdentifiant);
        profs.setSelection(1);
        // Waits until the helper reports downloads finished before checking the newly selected
        // teacher's state.
        attend(Appareil::telechargementsFinis);

        assertEquals("test", activity.profActuel.identifiant);
        assertEquals("12", lit(dossierSysteme(), ".profParDefaut.txt"));
        assertEquals(Arrays.asList("Seconde A", "Premiere B"), activity.classeListe);
    }
}
