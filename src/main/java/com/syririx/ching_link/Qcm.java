/*
 * Lets a teacher enter an exercise-sheet number and open the matching multiple-choice sheet. The
 * number is split into page, edition and sheet fields and matched against the parent's list of
 * entries. On a match, the file name, number and sheet are stored on the parent activity before it
 * shows the document. A refresh image re-downloads the publication list that this lookup relies
 * on.
 */
package com.syririx.ching_link;

import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Qcm {
    MainActivity parent;
    MyLog mLog;


    public Qcm(MainActivity parentActivity) {
        this.parent = parentActivity;
        mLog = new MyLog("qcm",parent);
    }
    public void affichage(){
        // The layout must be inflated before the findViewById lookups below, or they would find
        // none of these views.
        parent.setContentView(R.layout.cadre_qcm);
        final TextView qcmLoginProfesseur = parent.findViewById(R.id.qcmLoginProfesseur);
        qcmLoginProfesseur.setText(parent.profActuel.getIdentifiant());
        ImageView imageView = parent.findViewById(R.id.qcm_actualise);
        imageView.setOnClickListener(new View.OnClickListener() {
            // Comportement au clic de l'image : actualise la liste des publications
            @Override
            public void onClick(View v) {
                mLog.v("Actualise feuille exercice");
                parent.gFichier.listePublicationDownload();
            }
        });
        final EditText numberEdit = parent.findViewById(R.id.qcmcheck_number);
        numberEdit.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only an Enter key-down is handled; other keys return false so the field still
                // receives typed characters.
                if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_ENTER)) {
                    String numero = numberEdit.getText().toString();
                    mLog.v("EditText enter : " + numero);
                    int valeur;
                    try {
                        valeur = Integer.parseInt(numero);
                    } catch (NumberFormatException e) {
                        mLog.v("pas trouvé");
                        Toast.makeText(parent,"Le numéro "+numero+" n'est pas dans la base de données",Toast.LENGTH_LONG).show();
                        // Returning true consumes the Enter key even when the text is not an
                        // integer.
                        return true;
                    }
                    // Le numéro encode : page (bits 15+), édition (bits 7-14), fiche (bits 0-6)
                    int fiche = valeur & 0x7F;
                    int edition = (valeur>>7) & 0xFF;
                    // Example: 98565 = 3·32768 + 2·128 + 5 gives page 3, edition 2 and sheet 5,
                    // because the masks keep 7, 8 and 15 bits.
                    int page = (valeur>>15) & 0x7FFF;
                    mLog.v("Identification du QCM : p"+page+" e"+edition+" f"+ fiche);

                    // Anchoring at both ends means "3-2-" matches "3-2-17" but not "13-2-17" or
                    // "3-2-17x". Page and edition are plain integers, so they hold no regex
                    // metacharacters.
                    Pattern pageEdition = Pattern.compile("^"+page+"-"+edition+"-([0-9]+)$");
                    Matcher m;
                    int trouve = -1;
                    // The loop does not break, so when several entries match, the last one wins.
                    for(int i=0; i< parent.qcmListe.size(); i++) {
                        m = pageEdition.matcher(parent.qcmListe.get(i));
                        if (m.find()) {
                            mLog.v("numero à télécharger : "+parent.qcmListe.get(i));
                            trouve=i;
                        }
                    }

                    if(trouve==-1) {
                        mLog.v("pas trouvé");
                        Toast.makeText(parent,"Le numéro "+numero+" n'est pas dans la base de données",Toast.LENGTH_LONG).show();
                    }
                    else {
                        parent.pdfQcmFichier = "qcm-"+parent.qcmListe.get(trouve);
                        mLog.v("trouvé : "+parent.pdfQcmFichier);
                        parent.pdfQcmNumero = numero;
                        parent.pdfQcmFiche = fiche;
                        // The sheet number is kept separately so the display step can locate that
                        // sheet within the downloaded file.
                        parent.numAffiche = 41;
                        parent.pc.affiche();
                    }

                    return true;
                }
                return false;
            }
        });

    }
}
