/*
 * Builds the class selection screen for the current teacher: it installs cadre_classeconnecte,
 * shows the teacher's login and adds one button per entry of parent.classeListe. The refresh image
 * calls parent.gFichier.listePublicationDownload(). When the list is still null, start asks
 * gFichier to read it and stops; an empty list only shows a message. Choosing a class stores it in
 * parent.classeActuelle and hands control to parent.pc with numAffiche 32.
 */
package com.syririx.ching_link;

import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

class ClasseConnecte {
    final int FICHIER_ENONCE = 1;
    final int FICHIER_CORRECTION = 2;

    ScrollView scrollView;
    int scrollOffsetY;
    LinearLayout mesLayoutGridView[];
    List<String> listeExterne = new ArrayList<String>();
    int couleurTexte;
    List<Compilation> listeCompilation = new ArrayList<Compilation>();
    Hashtable<Integer, Boolean> mesGridViewValid = new Hashtable<>();
    MyLog mLog;
    final String TAG = "ClasseConnecte";

    MainActivity parent;

    public ClasseConnecte(MainActivity parentActivity) {
        parent = parentActivity;
        mLog = new MyLog(TAG,parent);
    }

    public String nomExoFichier(String numExo) {
        Log.v(TAG,"_________ nomExoFichier");
        // Example: teacher number 3 and exercise "12" give "clExo-3-12.pdf".
        return "clExo-" + parent.profActuel.numero + "-" + numExo + ".pdf";
    }

    public void start() {
        mLog.v("______________ start");
        parent.setContentView(R.layout.cadre_classeconnecte);

        scrollView = parent.findViewById(R.id.connecteroot);

        // Force la taille en pixel
        ((TextView) parent.findViewById(R.id.ccTitreId)).setTextSize(TypedValue.COMPLEX_UNIT_PX, parent.sizeFont*2);
        ((TextView) parent.findViewById(R.id.ccLoginProfesseur)).setText(parent.profActuel.getIdentifiant());

        // Clic sur l'image "Update" afin de charger les dernières compilations
        ImageView iv = parent.findViewById(R.id.ccImageUpdate);
        iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mLog.v("Chargement liste");
                parent.gFichier.listePublicationDownload();
            }
        });

        // Chargement de la liste des publications
        if (parent.classeListe == null) {
            // Returns before any class button is built, leaving only the title, login and refresh
            // image on screen.
            mLog.v("La liste des publications doit être rechargée");
            Toast.makeText(parent, "La liste des publications doit être rechargée", Toast.LENGTH_LONG).show();
            parent.gFichier.listePublicationLecture();
            return;
        }

        if (parent.classeListe.size() == 0) {
            mLog.v("Aucune compilation publiée pour le moment");
            Toast.makeText(parent, "Aucune compilation publiée pour le moment!", Toast.LENGTH_LONG).show();
            // Resets numAffiche to 0 and returns without adding any button.
            parent.numAffiche = 0;
            return;
        } else {
            // Paramètres des classes
            LinearLayout classeLayout = parent.findViewById(R.id.ccClasse);
            LinearLayout.LayoutParams lpf = new LinearLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            // Margins are in pixels and scale with parent.marge: with marge 2, buttons get 20 px
            // on each side, 40 px above and 10 px below.
            lpf.setMargins(10*parent.marge, 20*parent.marge, 10*parent.marge, 5*parent.marge);

            mLog.v("kkkkkkkkkkkkk" + parent.profActuel.identifiant +" " + parent.classeListe.size());

            // Constitution de la zone des classes
            for (int i = 0; i < parent.classeListe.size(); i++) {
                // Copied into a final local so that each listener keeps its own class name.
                final String classeActuelle = parent.classeListe.get(i);
                Button buttonTmp = new Button(parent);
                buttonTmp.setLayoutParams(lpf);
                buttonTmp.setText(classeActuelle);
                buttonTmp.setTextSize(TypedValue.COMPLEX_UNIT_PX, parent.sizeFont * 2);
                classeLayout.addView(buttonTmp);
                buttonTmp.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mLog.v("Affichage des publications d'une classe");
                        parent.classeActuelle = classeActuelle;
                        parent.numAffiche = 32;
                        parent.pc.affiche();
                    }
                });
            }


        }
    }
}
