/*
 * Checks how MainActivity fetches a teacher's publication list, and the files that list names,
 * from the local site Appareil starts. Each test waits with telechargementsFinis until no wake
 * lock is held. The cases are a first start with only the teacher file, the refresh icons of three
 * pages, a file missing from a site copy, and list files that cannot be read.
 */
package com.syririx.ching_link;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class DownloadTest extends Appareil {

    @Test
    public void laListePuisChaqueFichierManquant() throws Exception {
        ecrit(dossierSysteme(), ".prof.txt", PROF_TEST);
        MainActivity activity = demarre().get();

        // With a teacher saved but no list, the app opens a dialog at start, and its OK starts the
        // download.
        okDialogue();
        attend(Appareil::telechargementsFinis);

        assertTrue(new File(dossierSysteme(), ".liste_publication_12.txt").exists());
        for (String nom : new String[] {"e1-1", "e1-2", "e1-3", "e2-1", "e2-2", "e3-1", "e3-2", "e4-1",
                "p-12-1-1", "p-12-2-1", "p-12-3-1", "p-12-4-1", "qcm-3-1-4", "qcm-5-2-3"}) {
            // length() is 0 for a missing file, so this one check covers both a missing file and
            // an empty one.
            assertTrue(nom, new File(dossierStockage(), nom).length() > 0);
        }
        assertEquals(Arrays.asList("Seconde A", "Premiere B"), activity.classeListe);
        assertEquals(Arrays.asList("3-1-4", "5-2-3"), activity.qcmListe);
    }

    @Test
    public void chaqueIconeActualiseRetelechargeLaListe() throws Exception {
        MainActivity activity = demarreProfTest();
        File liste = new File(dossierSysteme(), ".liste_publication_12.txt");
        File exercice = new File(dossierStockage(), "e2-1");
        // Pairs of a page number and that page's refresh icon. affiche redraws the page set in
        // numAffiche so the icon exists before the click, and after each refresh the app must be
        // back on page 0.
        int[][] pagesEtIcones = {{1, R.id.feuille_actualise}, {31, R.id.ccImageUpdate}, {4, R.id.qcm_actualise}};
        for (int[] pageEtIcone : pagesEtIcones) {
            activity.numAffiche = pageEtIcone[0];
            activity.pc.affiche();
            liste.delete();
            exercice.delete();

            clic(activity, pageEtIcone[1]);
            attend(Appareil::telechargementsFinis);

            assertTrue(liste.exists());
            assertTrue(exercice.exists());
            assertEquals(0, activity.numAffiche);
        }
    }

    @Test
    public void unFichierAbsentDuSiteNeMetPasEnCauseLIdentifiant() throws Exception {
        // Only 2-1-exercice.pdf is removed from the copy. The file the app names e2-1 must then be
        // missing while e1-3 still arrives, and no "Erreur identifiant" dialog may appear.
        new File(copieDuSite(), "2-1-exercice.pdf").delete();
        ecrit(dossierSysteme(), ".prof.txt", PROF_TEST);
        demarre();

        okDialogue();
        attend(Appareil::telechargementsFinis);

        assertTrue(new File(dossierStockage(), "e1-3").exists());
        assertFalse(new File(dossierStockage(), "e2-1").exists());
        assertFalse(dialogue().contains("Erreur identifiant"));
    }

    @Test
    public void uneListeIllisibleEstEffacee() throws Exception {
        ecrit(dossierSysteme(), ".prof.txt", PROF_TEST);
        File liste = new File(dossierSysteme(), ".liste_publication_12.txt");

        // The first of two unreadable lists. Each is deleted during start, and the second text of
        // the dialog shows a different message for each.
        ecrit(dossierSysteme(), liste.getName(), "3\n12\nSeconde A");
        demarre();
        assertFalse(liste.exists());
        assertTrue(dialogue().get(1).startsWith("Vous devez mettre"));

        ecrit(dossierSysteme(), liste.getName(), "2\n12\nSeconde A\nSeconde A;Fonctions;1;1;1-1-1-1");
        demarre();
        assertFalse(liste.exists());
        assertTrue(dialogue().get(1).startsWith("Le fichier des compilations est corrompu et il a été effacé (code 6)"));
    }
}
