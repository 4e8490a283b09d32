package com.syririx.ching_link;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.widget.Spinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void sansProfesseurLAccueilEstGriseSousLErreur() {
        MainActivity activity = Appareil.demarre().get();

        assertTrue(Appareil.dossierStockage().isDirectory());
        assertEquals(0, activity.numAffiche);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertTrue(Appareil.textes(dialog.getWindow().getDecorView()).contains("Erreur de sélection du professeur"));
        ColorDrawable fond = (ColorDrawable) activity.findViewById(R.id.accueil_qcm).getBackground();
        assertEquals(0xFFDDDDDD, fond.getColor());
    }

    @Test
    public void leProfesseurEnregistreEstDansLaListe() throws Exception {
        Appareil.ecrit(Appareil.dossierSysteme(), ".prof.txt", Appareil.PROF_TEST);

        MainActivity activity = Appareil.demarre().get();

        Spinner profs = activity.findViewById(R.id.ccIdentifiant);
        assertEquals("test", ((Prof) profs.getSelectedItem()).identifiant);
        assertEquals(12, activity.profActuel.numero);
        assertTrue(Appareil.textes(ShadowDialog.getLatestDialog().getWindow().getDecorView()).get(1)
                .startsWith("Il faut télécharger la liste des publications"));
    }
}
