/*
 * Tests the QCM page, page 4. A number typed in qcmcheck_number and sent with Enter opens the
 * matching QCM file on page 41, showing the sheet index and the number. An absent or non-numeric
 * number gives a toast and keeps page 4. A compilation sheet opened after a QCM still loads, and
 * its stored file stays in place.
 */
package com.syririx.ching_link;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class QcmTest extends Appareil {

    static void tape(MainActivity activity, String numero) {
        EditText saisie = activity.findViewById(R.id.qcmcheck_number);
        saisie.setText(numero);
        // The number is sent by an Enter key-down event, not a click, and attend runs the lookup
        // it triggers.
        saisie.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        attend();
    }

    @Test
    public void leNumeroOuvreLaFicheDuQcm() throws Exception {
        MainActivity activity = demarreProfTest();
        clic(activity, R.id.accueil_qcm);

        tape(activity, "98434"); // page 3, édition 1, fiche 2

        assertEquals(41, activity.numAffiche);
        assertEquals("qcm-3-1-4", activity.pdfQcmFichier);
        assertEquals(2, activity.pdfQcmFiche);
        TextView numero = activity.findViewById(R.id.pdfView_numqcm);
        assertTrue(numero.isShown());
        // The banner repeats the typed number after "Qcm : ".
        assertEquals("Qcm : 98434", numero.getText().toString());
    }

    @Test
    public void apresLeQcmUneFeuilleSAfficheEntiere() throws Exception {
        MainActivity activity = demarreProfTest();
        clic(activity, R.id.accueil_qcm);
        tape(activity, "98434");
        // Two back presses leave the QCM PDF so that the home tile for compilations can be
        // clicked.
        activity.onBackPressed();
        activity.onBackPressed();

        clic(activity, R.id.accueil_compilation);
        ((LinearLayout) activity.findViewById(R.id.feuille_compilation)).getChildAt(0).performClick();
        attend();

        // The sheet must open on page 11, and its stored file p-12-1-1 must still be there after
        // the QCM was shown.
        assertEquals(11, activity.numAffiche);
        assertTrue(new File(dossierStockage(), "p-12-1-1").exists());
    }

    @Test
    public void unNumeroAbsentOuIllisible() throws Exception {
        MainActivity activity = demarreProfTest();
        clic(activity, R.id.accueil_qcm);

        tape(activity, "98304"); // page 3, édition 0
        assertEquals("Le numéro 98304 n'est pas dans la base de données", ShadowToast.getTextOfLatestToast());
        // Text that is not a number gives the same message, with the typed text quoted as it was.
        tape(activity, "x");
        assertEquals("Le numéro x n'est pas dans la base de données", ShadowToast.getTextOfLatestToast());
        assertEquals(4, activity.numAffiche);
    }
}
