/*
 * Tests the settings page, page 5. It covers adding a teacher by login and password against the
 * local site, and the empty, duplicate, refused and unreadable cases. It also covers removing a
 * teacher, the orientation toggle, erasing storage and then the private folder, and the button for
 * the connection delay. parametres and ajoute act through the views. Whether a change was kept is
 * checked by reading files in the private folder, or by starting MainActivity again with demarre.
 */
package com.syririx.ching_link;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.pm.ActivityInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class ParametreTest extends Appareil {

    static MainActivity parametres(MainActivity activity) {
        // The helper fails unless the tile leads to page 5, and returns the same activity so calls
        // can be nested.
        clic(activity, R.id.accueil_parametre);
        assertEquals(5, activity.numAffiche);
        return activity;
    }

    static void ajoute(MainActivity activity, String login, String motpasse) {
        ((EditText) activity.findViewById(R.id.param_ajout_login)).setText(login);
        ((EditText) activity.findViewById(R.id.param_ajout_motpasse)).setText(motpasse);
        // clic only runs the work the click queues at once. A download started by OK needs
        // attend(telechargementsFinis) afterwards.
        clic(activity, R.id.param_ajout_ok);
    }

    @Test
    public void ajouterUnProfesseur() throws Exception {
        MainActivity activity = parametres(demarre().get());

        // The login is typed with a leading space and a capital, yet the saved teacher file must
        // equal PROF_TEST, with identifiant "test".
        ajoute(activity, " Test", "TEST");
        attend(Appareil::telechargementsFinis);

        assertEquals(PROF_TEST, lit(dossierSysteme(), ".prof.txt"));
        assertEquals("test", activity.profActuel.identifiant);
        assertTrue(textes(activity.findViewById(R.id.param_profs_login)).contains("test"));
    }

    @Test
    public void unLoginVideOuDejaPresentNeTelechargeRien() throws Exception {
        ecrit(dossierSysteme(), ".prof.txt", PROF_TEST);
        MainActivity activity = parametres(demarre().get());

        // Neither a blank login nor the already saved "test" may start a download. No wake lock
        // was ever taken, and the last toast reports the duplicate.
        ajoute(activity, " ", "");
        ajoute(activity, "test", "test");

        assertNull(ShadowPowerManager.getLatestWakeLock());
        assertEquals("Utilisateur déjà présent", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void unLoginRefuseNommeLeLoginEssaye() throws Exception {
        MainActivity activity = parametres(demarre().get());

        ajoute(activity, "test", "faux");
        attend(Appareil::telechargementsFinis);

        assertEquals("Erreur identifiant", dialogue().get(0));
        assertTrue(dialogue().get(1).contains("\"test\""));
        assertTrue(activity.profListe.isEmpty());
        // A new start reads the private folder, and an empty profListe there shows that the
        // refused login was never saved.
        assertTrue(demarre().get().profListe.isEmpty());
    }

    @Test
    public void uneIdentificationIllisibleNAjoutePersonne() throws Exception {
        // The copy's identification.txt has an empty second field, so the app must report a
        // download problem and keep no teacher.
        ecrit(copieDuSite(), "identification.txt", "test##test#test-qr-A#test-qr-B#test-qr-C#test-qr-D");
        MainActivity activity = parametres(demarre().get());

        ajoute(activity, "test", "test");
        attend(Appareil::telechargementsFinis);

        assertTrue(ShadowToast.showedToast("Problème de téléchargement du fichier"));
        assertTrue(activity.profListe.isEmpty());
        assertTrue(demarre().get().profListe.isEmpty());
    }

    @Test
    public void unProfesseurEffaceLeResteAuRedemarrage() throws Exception {
        ecrit(dossierSysteme(), ".prof.txt", PROF_TEST);
        MainActivity activity = parametres(demarre().get());

        // Each teacher row is a LinearLayout whose second child removes that teacher. Its
        // confirmation dialog quotes the login.
        LinearLayout ligne = (LinearLayout) ((LinearLayout) activity.findViewById(R.id.param_profs_login)).getChildAt(0);
        ligne.getChildAt(1).performClick();
        assertTrue(dialogue().get(1).contains("\"test\""));
        okDialogue();

        assertTrue(textes(activity.findViewById(R.id.param_profs_login)).contains("Aucun professeur enregistré"));
        assertTrue(demarre().get().profListe.isEmpty());
    }

    @Test
    public void lOrientationBascule() {
        MainActivity activity = parametres(demarre().get());

        // Each click switches between landscape and portrait.
        clic(activity, R.id.param_orientation);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
        clic(activity, R.id.param_orientation);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
    }

    @Test
    public void effacerLeStockagePuisLeSysteme() throws Exception {
        ecrit(dossierStockage(), "e1-1", "pdf");
        ecrit(dossierSysteme(), ".prof.txt", PROF_TEST);
        MainActivity activity = parametres(demarre().get());

        // Erasing storage empties the documents folder and goes home, but keeps .prof.txt. Erasing
        // the system folder then empties the private folder and finishes the activity.
        clic(activity, R.id.param_effaceStockage);
        assertEquals(0, dossierStockage().list().length);
        assertEquals(0, activity.numAffiche);
        assertTrue(new File(dossierSysteme(), ".prof.txt").exists());

        parametres(activity);
        clic(activity, R.id.param_effaceSysteme);
        assertEquals(0, dossierSysteme().list().length);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void leDelaiDeConnexionTourneEtSEnregistreAvecOk() throws Exception {
        MainActivity activity = parametres(demarre().get());
        Button delai = activity.findViewById(R.id.wifiOffId);
        StringBuilder textes = new StringBuilder(delai.getText());
        // Seven clicks go through six labels and back: "Jamais", 1, 3, 5, 10 and 30 minutes, then
        // "Jamais" again, and the eighth label is "1 minutes".
        for (int i = 0; i < 7; i++) {
            delai.performClick();
            textes.append(", ").append(delai.getText());
        }
        assertEquals("Jamais, 1 minutes, 3 minutes, 5 minutes, 10 minutes, 30 minutes, Jamais, 1 minutes", textes.toString());

        // OK pressed with empty fields writes the current position, 1, to .wifiOffPos.txt. A new
        // start reads it back as "1 minutes".
        ajoute(activity, "", "");
        assertEquals("1", lit(dossierSysteme(), ".wifiOffPos.txt"));
        activity = parametres(demarre().get());
        assertEquals("1 minutes", ((Button) activity.findViewById(R.id.wifiOffId)).getText().toString());
    }
}
