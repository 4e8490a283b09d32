/*
 * Builds the publication screen. It loads cadre_publication, shows a full-screen notice when no
 * teacher is registered, fills a spinner with parent.classeListe and lists the selected class's
 * publications as clickable rows. Changing the selected class updates parent.classeActuelle and
 * parent.classeActuellePos and redraws the list. Tapping a row stores a compilation path in
 * parent.pdfCompilationFichier and hands control to parent.pc with display number 11. All data
 * comes from fields on MainActivity, which this class reads and writes directly.
 */
package com.syririx.ching_link;

import android.graphics.Color;
import android.text.Html;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

//******************************************************************
//													 FEUILLE EXERCICE
//******************************************************************

public class FeuilleExercice {

    MyLog mLog;
    final String TAG = "FeuilleExercice";

    MainActivity parent;

    public FeuilleExercice(MainActivity p) {
        parent = p;
        mLog = new MyLog("FeuilleExercice",parent);
    }

    int couleurTexte=Color.BLACK;

    /**
     * Adds a full-size centred TextView over the given RelativeLayout. Its background 0xaadddddd
     * is light grey with alpha 0xaa, so the screen beneath stays partly visible.
     */
    public void messageErreur(String mess,int layoutName) {
        mLog.v("_________________ messageErreur");

        RelativeLayout layout=parent.findViewById(layoutName);
        TextView tv = new TextView(parent);
        tv.setId(R.id.alertAucunePublicationId);
        tv.setText(mess);
        tv.setBackgroundColor(0xaadddddd);
        tv.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX ,parent.sizeFont);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams( RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.MATCH_PARENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        layout.addView(tv,params);

    }

    int offsetY = 0;

    //*****************************************************************
    //                  CHOIX PUBLICATION
    //*****************************************************************

    public void affiche() {

        mLog.v("____________ Affiche Choix");

        parent.setContentView(R.layout.cadre_publication);

        //aucun professeur enregistré
        if ((parent.profActuel.getNumero()==-1)||(parent.profListe.size()==0)){
            messageErreur("Actuellement aucun professeur\n n'a été enregistré\n\n\nAjouter l'identifiant\nd'un professeur\ndans les paramètres",R.id.rootPublication);
            return;
        }

        //vide la liste des publiations
        if (parent.gFichier.listePublicationParse()!=0) {
            parent.gFichier.listePublicationEfface();
        }

        final ImageView image = parent.findViewById(R.id.feuille_actualise);

        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mLog.v("Actualise feuille exercice");
                // The refresh icon downloads the publication list again.
                parent.gFichier.listePublicationDownload();
            }
        });

        TextView tv = parent.findViewById(R.id.feuille_identifiant);
        tv.setText(Html.fromHtml("<b>Identifiant : " + parent.profActuel.identifiant + "</b>"));

        //*****************************************************************
        //                  LISTE DES PUBLICATIONS
        //*****************************************************************

        if (parent.classeListe==null) {
            ((TextView) parent.findViewById(R.id.feuille_classe_text)).setText("Aucune classe actuellement définie par le professeur");
            ((LinearLayout) parent.findViewById(R.id.feuille_classe)).removeView(parent.findViewById(R.id.feuille_classe_select));
            return;
        }
        if (parent.classeListe.size()==0) {
            ((TextView) parent.findViewById(R.id.feuille_classe_text)).setText("Aucune classe actuellement définie par le professeur");
            ((LinearLayout) parent.findViewById(R.id.feuille_classe)).removeView(parent.findViewById(R.id.feuille_classe_select));
            return;
        }

        Spinner spinner = parent.findViewById(R.id.feuille_classe_select);
        // After the id change, lookups by feuille_classe_select no longer find this spinner.
        spinner.setId(R.id.choixClasseSelectId);
        spinner.setPadding(parent.marge*0,parent.marge*0,parent.marge*0,parent.marge*0);

        mLog.v("Affiche Choix" + parent.classeListe.size());

        MyArrayAdapter<String> dataAdapter = new MyArrayAdapter<String>(parent, R.layout.list_view_row_item, R.id.classe_row, parent.classeListe);

        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int pos, long id) {
                // Only a real class change resets offsetY and redraws, so the selection made by
                // setSelection below does not draw the list twice when it matches the current
                // class.
                if (parent.classeActuelle!=parent.classeListe.get(pos)) {
                    mLog.v("Changement de la classeActuelle : " + pos);
                    offsetY=0;
                    parent.classeActuelle = parent.classeListe.get(pos);
                    parent.classeActuellePos = pos;
                    affichePublication();
                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {}
        });

        spinner.setAdapter(dataAdapter);

        // Restores the saved index, which must be valid for classeListe.
        spinner.setSelection(parent.classeActuellePos);

        mLog.v("rrrrrrrrr classe actuelle:" + parent.classeActuelle + " nombre de publicationn:" + parent.publicationListe.size());

        spinner.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL);

        // Draws the list directly rather than waiting for the spinner's selection callback.
        affichePublication();
    }

    public void affichePublication() {

        LinearLayout.LayoutParams params;
        LinearLayout layout = parent.findViewById(R.id.feuille_compilation);

        // Existing rows are cleared on every call, so redrawing after a class change never stacks
        // old rows.
        layout.removeAllViews();
        int k = 1; // numéros des id des views

        for ( int i =0; i < parent.publicationListe.size(); i ++) {
            mLog.v("bbbbbbbbbbbb " + parent.publicationListe.size());
            // A row is shown when its field 5 is not "0" and its field 0 equals the current class
            // as text. For example, ["3","Algèbre","12","4","2","1"] is shown when classeActuelle
            // is 3.
            if ( (!(parent.publicationListe.get(i).get(5)).equals("0"))&&( parent.publicationListe.get(i).get(0).equals(""+ parent.classeActuelle))) {
                mLog.v("bbbbbbbbbbbb aaaaaaaaaa" + parent.publicationListe.size());

                        final String pdf= "p" + parent.profActuel.getNumero() + "-" + parent.publicationListe.get(i).get(2) + "-" + parent.publicationListe.get(i).get(3) + "-"+ parent.publicationListe.get(i).get(4)+".pdf";

                        final TextView tv = new TextView(parent);
                        // A blank field 1 gives "Feuille 12". Otherwise the row reads "Feuille
                        // Algèbre" with "(Feuille 12)" on a second line.
                        tv.setText(Html.fromHtml((parent.publicationListe.get(i).get(1)).trim().isEmpty()
                                ? "<b>Feuille " + parent.publicationListe.get(i).get(2) + "</b>"
                                : "<b>Feuille " + parent.publicationListe.get(i).get(1) + "</b> <br><i>(Feuille " + parent.publicationListe.get(i).get(2) + ")</i>"));
                        tv.setMinHeight(parent.marge * 20);
                        tv.setGravity(Gravity.CENTER_VERTICAL);
                        tv.setTextColor(couleurTexte);
                        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX ,parent.sizeFont);
                        // k counts only the rows shown, so their ids are 1, 2, 3 and so on.
                        tv.setId(k);
                        tv.setBackgroundResource(R.drawable.roundcorner_publi_acces);

                        // The listener needs a final copy of the loop index, and it reads
                        // publicationListe again when clicked.
                        final int numPdf = i;
                        tv.setOnClickListener( new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // Built from the teacher's number and fields 2 and 3; for example,
                                // teacher 7 with fields "12" and "4" gives "p-7-12-4".
                                final String pdfPath="p-"+parent.profActuel.numero+"-"+parent.publicationListe.get(numPdf).get(2)+"-"+parent.publicationListe.get(numPdf).get(3);
                                mLog.v("Telecharge le pdf :"+pdfPath);
                                // Display number 4 is overwritten by 11 before pc.affiche runs, so
                                // pc sees 11.
                                parent.numAffiche=4;
                                parent.affPdf.affCompteur=false;
                                parent.pdfCompilationFichier=pdfPath;
                                parent.numAffiche=11;
                                parent.pc.affiche();
                            }
                        });
                        tv.setPadding(parent.marge * 10, parent.marge * 6, parent.marge * 10, parent.marge * 6);
                        params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                            // Margins scale with marge: with marge 3 they are 30 px on the sides,
                            // 60 px above and 6 px below.
                            params.setMargins(parent.marge * 10, parent.marge * 20, parent.marge * 10, parent.marge * 2);
                        layout.addView(tv, params);
                        k++;
            }
        }
    }

}
