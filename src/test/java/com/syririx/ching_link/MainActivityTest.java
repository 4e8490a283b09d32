/*
 * Tests MainActivity's menu actions, title-bar items and back-key path. The about dialog leads to
 * a dialog that erases all storage, and Quit finishes the activity. A battery broadcast sets the
 * bar's percentage next to a clock in HH:MM form. The back key climbs from each page to home, then
 * closes after a delay. When the permissions are refused, one back press finishes at once.
 */
package com.syririx.ching_link;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.view.menu.ActionMenuItemView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest extends Appareil {

    @Test
    public void aProposEffaceToutLeStockage() throws Exception {
        MainActivity activity = demarreProfTest();
        clic(activity, R.id.accueil_qcm);

        shadowOf(activity).clickMenuItem(R.id.aPropos);
        attend();
        assertTrue(dialogue().get(1).startsWith("Ce logiciel permet de télécharger"));
        // Cancel on the about dialog opens a second dialog offering to erase every file. Its OK
        // empties the storage folder and returns home.
        activity.currentDiag.findViewById(R.id.buttonCancel).performClick();
        attend();
        assertEquals("Effacez tous les fichiers?", dialogue().get(1));
        okDialogue();

        assertEquals(0, dossierStockage().list().length);
        assertEquals(0, activity.numAffiche);
    }

    @Test
    public void quitter() throws Exception {
        MainActivity activity = demarreProfTest();

        shadowOf(activity).clickMenuItem(R.id.a_exit);

        assertTrue(activity.isFinishing());
    }

    @Test
    public void laBarreMontreBatterieHeureEtConnexion() throws Exception {
        MainActivity activity = demarreProfTest();

        activity.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 42));
        // The "level" extra alone must be enough for the bar to read "42%" once two seconds of
        // looper time have run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

        assertEquals("42%", ((ActionMenuItemView) activity.findViewById(R.id.bat)).getText().toString());
        assertTrue(((ActionMenuItemView) activity.findViewById(R.id.heure)).getText().toString().matches("[0-2][0-9]:[0-5][0-9]"));
        // The test expects -1 in iconeConnexion while the connection item still holds an icon.
        assertEquals(-1, activity.iconeConnexion);
        assertNotNull(((ActionMenuItemView) activity.findViewById(R.id.imconnexion)).getItemData().getIcon());
    }

    @Test
    public void laToucheRetourRemonteJusquALaFermeture() throws Exception {
        MainActivity activity = demarreProfTest();
        // Pairs of a home tile and the page it opens. Back from each must return to page 0.
        int[][] tuilesEtPages = {{R.id.accueil_parametre, 5}, {R.id.accueil_compilation, 1}, {R.id.accueil_qcm, 4}, {R.id.accueil_classeConnecte, 31}};
        for (int[] tuileEtPage : tuilesEtPages) {
            clic(activity, tuileEtPage[0]);
            assertEquals(tuileEtPage[1], activity.numAffiche);
            activity.onBackPressed();
            assertEquals(0, activity.numAffiche);
        }
        ClasseConnecteTest.grille(activity, 0, 0);
        // From the grid, on page 33, back must go to page 32, then 31, then 0.
        for (int parent : new int[] {32, 31, 0}) {
            activity.onBackPressed();
            assertEquals(parent, activity.numAffiche);
        }

        // Back on the home page empties the content view at once. isFinishing stays false until
        // two seconds of looper time have run.
        activity.onBackPressed();
        assertTrue(textes(activity.findViewById(android.R.id.content)).isEmpty());
        assertFalse(activity.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void sansLaPermissionLaToucheRetourFerme() {
        // Built without demarre, so the permissions are refused: -1 is
        // PackageManager.PERMISSION_DENIED for each of the three.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.onRequestPermissionsResult(200, PERMISSIONS, new int[] {-1, -1, -1});

        activity.onBackPressed();

        assertTrue(activity.isFinishing());
    }
}
