/*
 * Shows the exercises of the publication at parent.publicationActuelle as a five-column grid fed
 * from parent.exerciceListe, under the teacher, class and publication title. Field 5 of the
 * publication entry sets bPublie. A tap parses the item and stores the exercise file name in
 * parent.pdfExerciceFichier. It then hands control to parent.pc with numAffiche 34 (open directly)
 * or 35 (QR code scan), or shows a dialog when access is refused.
 */
package com.syririx.ching_link;

import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class ClasseConnecteExercice {

    final int FICHIER_ENONCE = 1;
    final int FICHIER_CORRECTION = 2;

    LinearLayout myLayoutGridView;
    ScrollView scrollView;
    int scrollOffsetY;
    int couleurTexte;
    boolean touteCompilation = false;
    boolean diagDemandeFichier = false;
    boolean bPublie = false;
    List<Compilation> listeCompilation = new ArrayList<Compilation>();
    Hashtable<Integer, Boolean> mesGridViewValid = new Hashtable<>();
    String androidIpConnecte;
    Button buttonActu;
    MyLog mLog;
    MainActivity parent;
    final String TAG = "ClasseConnecteExercice";

    public ClasseConnecteExercice(MainActivity parentActivity) {
        parent = parentActivity;
        mLog = new MyLog("ClasseConnecte", parent);
    }

    public String nomExoFichier(String numExo) {
        Log.v(TAG, "_________ nomExoFichier");
        return "clExo-" + parent.profActuel.numero + "-" + numExo + ".pdf";
    }

    List<String> listeExterne = new ArrayList<String>();

    public void start() {
        mLog.v("______________ start");

        parent.setContentView(R.layout.cadre_classeconnecteexercice);

        scrollView = parent.findViewById(R.id.connecteroot);

        ((TextView) parent.findViewById(R.id.ccExerciceTitre)).setTextSize(TypedValue.COMPLEX_UNIT_PX, parent.sizeFont * 3);

        ((TextView) parent.findViewById(R.id.ccExerciceIdentifiant)).setText(parent.profActuel.identifiant);
        ((TextView) parent.findViewById(R.id.ccExerciceClasse)).setText(parent.classeActuelle);
        ((TextView) parent.findViewById(R.id.ccExercicePublication)).setText(parent.publicationListe.get(parent.publicationActuelle).get(1));

        Log.v("rrrrrrr","aaaaaaa "+parent.publicationListe.get(parent.publicationActuelle).get(5));
        // Any value other than "0" counts as published.
        bPublie = !parent.publicationListe.get(parent.publicationActuelle).get(5).equals("0");
        Log.v("rrrrr","bbbbbbbb "+(bPublie?"oui":"non"));

        // Partie "Liste des exercices"
        MyGridView mGrid = new MyGridView(parent);
        mGrid.setNumColumns(5);
        // Width and spacing scale with parent.sizeFont. Because of STRETCH_COLUMN_WIDTH, the five
        // columns widen to fill the row, so 4 * sizeFont is only the starting column width.
        mGrid.setColumnWidth((int) (parent.sizeFont * 4));
        mGrid.setVerticalSpacing((int) (parent.sizeFont * 1.5));
        mGrid.setHorizontalSpacing((int) (parent.sizeFont * 1.0));
        mGrid.setGravity(Gravity.CENTER);
        mGrid.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);

        Log.v(TAG, "________________ afficheBoutonExercice");
        mGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                Log.v("rr","click exo : "+mGrid.getAdapter().getItem(position).toString());
                int statut = 0;
                // Items must have the form N-N-N-N, because group(1) is read below; any other item
                // is ignored. Example: "7-12-3-1" gives group(1) "12-3" and group(2) "1", so the
                // file is "e12-3".
                Pattern avantPattern = Pattern.compile("^[0-9]+-([0-9]+-[0-9]+)-([0-9]+)$");
                Matcher avantMatcher = avantPattern.matcher(mGrid.getAdapter().getItem(position).toString());
                if(avantMatcher.find()) {
                    Log.v("rr","eeeeeeee"+avantMatcher.toString()+" "+avantMatcher.group(1));
                    // The last number is the status; a status of 1 opens the exercise without any
                    // QR code check.
                    statut = Integer.parseInt(avantMatcher.group(2));
                } else {
                    return;
                }

                // The pattern spans the whole string, so the result is exactly "e" plus group(1),
                // and nothing from the fourth number is kept.
                parent.pdfExerciceFichier = mGrid.getAdapter().getItem(position).toString().replaceAll("^[0-9]+-([0-9]+-[0-9]+).*$","e"+avantMatcher.group(1));

                if(statut == 1) {
                    parent.numAffiche = 34;
                    parent.pc.affiche();
                } else
                // Hors des délais de 3 minutes et d'une heure : lance le Qrcode
                if (System.currentTimeMillis() - parent.qrcode3min >= 3 * 60 * 1000
                        && System.currentTimeMillis() - parent.qrcode1h >= 60 * 60 * 1000) {
                    mLog.v("Lance le qrcode");
                    parent.numAffiche = 35;
                    parent.pc.affiche();
                } else {
                    Log.v("rrrrr","ffffffff "+(bPublie?"oui":"non"));
                    if(bPublie) {
                        mLog.v("On est encore dans les 3 mins");
                        parent.numAffiche = 34;
                        parent.pc.affiche();
                    } else {
                        DiagBox diag = new DiagBox(parent, "Accès Qrcode", "La feuille d'exercices n'est pas publiée. Le Qrcode \"All\" ne peut pas être utilisé");
                        diag.cancelCache();
                        diag.show();
                    }
                }
            }
        });

        // The grid is added to ccExerciceListe only after setContentView above, because that
        // container exists only in the new layout.
        mGrid.setAdapter(new MyAdapter(parent, parent.exerciceListe));
        Log.v(TAG,"eeeeeeeeeeeeeeeeeee "+mGrid);
        myLayoutGridView = parent.findViewById(R.id.ccExerciceListe);
        myLayoutGridView.addView(mGrid);
    }

}
