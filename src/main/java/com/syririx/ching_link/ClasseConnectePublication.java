/*
 * Lists the publications of parent.classeActuelle as buttons drawn from parent.publicationListe,
 * whose entries hold the class at index 0, the title at 1 and the exercise list at 4. Tapping a
 * button records its index in parent.publicationActuelle and splits the exercise list into
 * parent.exerciceListe. It then passes control to parent.pc with numAffiche 33.
 */
package com.syririx.ching_link;

import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;

class ClasseConnectePublication {
    MyLog mLog;
    MainActivity parent;

    public ClasseConnectePublication(MainActivity parentActivity) {
        parent = parentActivity;
        mLog = new MyLog("ClasseConnecte",parent);
    }

    public String nomExoFichier(String numExo) {
        Log.v(TAG,"_________ nomExoFichier");
        return "clExo-" + parent.profActuel.numero + "-" + numExo + ".pdf";
    }


    final int FICHIER_ENONCE = 1;
    final int FICHIER_CORRECTION = 2;

    ScrollView scrollView;
    int scrollOffsetY;
    LinearLayout mesLayoutGridView[];
    int couleurTexte;
    boolean touteCompilation = false;
    boolean diagDemandeFichier = false;
    List<Compilation> listeCompilation = new ArrayList<Compilation>();
    List<String> listeExterne = new ArrayList<String>();
    Hashtable<Integer, Boolean> mesGridViewValid = new Hashtable<>();
    String androidIpConnecte;
    Button buttonActu;

    final String TAG = "ClasseConnectePublication";

    public void start() {
        mLog.v("______________ start");
        parent.setContentView(R.layout.cadre_classeconnectepublication);

        scrollView = parent.findViewById(R.id.connecteroot);

        // Force la taille en pixel
        ((TextView) parent.findViewById(R.id.ccPublicationTitre)).setTextSize(TypedValue.COMPLEX_UNIT_PX, parent.sizeFont * 3);
        ((TextView) parent.findViewById(R.id.ccPublicationIdentifiant)).setText(parent.profActuel.identifiant);
        ((TextView) parent.findViewById(R.id.ccPublicationClasse)).setText(parent.classeActuelle);

        mLog.v(""+parent.publicationListe);
        LinearLayout publicationLayout = parent.findViewById(R.id.ccPublicationListe);
        LinearLayout.LayoutParams lph = new LinearLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        // Margins derive from sizeFont: with sizeFont 20, buttons get 40 px on each side, 20 px
        // above and none below.
        lph.setMargins((int)(parent.sizeFont*2),(int)(parent.sizeFont*1),(int)(parent.sizeFont*2),0);

        // Un bouton par publication de la classe actuelle
        for (int i = 0; i < parent.publicationListe.size(); i++) {
            // Entries of other classes are skipped, but i still counts them, so numPubli indexes
            // the full publicationListe and not the buttons shown.
            if(parent.publicationListe.get(i).get(0).equals(parent.classeActuelle)) {
                mLog.v("eeeeee "+String.valueOf(parent.publicationListe.get(i)));
                Button buttonTmp = new Button(parent);
                buttonTmp.setText(parent.publicationListe.get(i).get(1));
                buttonTmp.setTextSize(TypedValue.COMPLEX_UNIT_PX,parent.sizeFont*1.2f);
                publicationLayout.addView(buttonTmp,lph);
                final int numPubli = i;
                buttonTmp.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mLog.v("Affichage des exercices d'une publication");
                        parent.publicationActuelle = numPubli;
                        // The pipe is escaped because split takes a regex. Example:
                        // "1-2-3-0|1-2-4-1" gives two items. Arrays.asList returns a fixed-size
                        // list backed by the split array.
                        parent.exerciceListe = Arrays.asList(parent.publicationListe.get(numPubli).get(4).split("\\|"));
                        parent.numAffiche = 33;
                        parent.pc.affiche();
                    }
                });
            }

        }
    }
}
