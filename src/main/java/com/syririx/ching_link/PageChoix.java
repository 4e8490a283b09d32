/*
 * Routes the app between its screens using the integer parent.numAffiche. Callers set that code
 * and call affiche(), which builds the matching screen here or hands off to the activity's PDF
 * viewer, connection, QCM or settings helpers. The home screen wires a teacher spinner and buttons
 * that each set a new code and call affiche() again, so every screen change made here goes through
 * that one dispatcher.
 */
package com.syririx.ching_link;

import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Spinner;
import android.widget.TextView;

public class PageChoix {

	MyLog mLog;

	MainActivity parent;



	public PageChoix(MainActivity p) {
		parent = p;
		mLog = new MyLog("PageChoix", parent);
	}



	/**
	 * Codes 1, 31 and 4 need a current teacher and show a dialog instead when profActuel is null.
	 * A code that matches no branch leaves the screen as it was.
	 */
	public void affiche() {
		mLog.v("_________ affiche " + parent.numAffiche);

		// Branches 0 and 1 do not return, so the later checks still run against whatever
		// numAffiche holds afterwards.
		if (parent.numAffiche == 0) {
			mLog.v("affiche : accueil");
			afficheAccueil();
		}

		if (parent.numAffiche == 1) {
			mLog.v("affiche : feuille d'exercice liste");
			if (parent.profActuel == null) {
				DiagBox diagBox = new DiagBox(parent, "Aucun professeur enregistré", "Merci de rajouter l'identifiant SyriRix de votre professeur");
				diagBox.cancelCache();
				diagBox.show();
			}
			else {
				afficheFeuilleExercice();
			}
		}
		if (parent.numAffiche == 11) {
			mLog.v("affiche : feuille d'exercice");
			parent.affPdf.affichePdf(parent.pdfCompilationFichier);
			return;
		}
		if (parent.numAffiche == 2) {
			mLog.v("affiche : compilation liste");
			parent.affPdf.afficheCompilation();
			return;
		}

		if (parent.numAffiche == 31) {
			mLog.v("affiche classe connectée");
			if (parent.profActuel == null) {
				DiagBox diagBox = new DiagBox(parent, "Aucun professeur enregistré", "Merci de rajouter l'identifiant SyriRix de votre professeur");
				diagBox.cancelCache();
				diagBox.show();
			}
			else {
				parent.clConnect.start();
			}
			return;
		}

		if (parent.numAffiche == 32) {
			parent.clConnectPublication.start();
			return;
		}

		if (parent.numAffiche == 33) {
			parent.clConnectExercice.start();
			return;
		}

		if (parent.numAffiche == 34) {
			parent.affPdf.affichePdf(parent.pdfExerciceFichier);
			return;
		}

		if (parent.numAffiche == 35) {
			parent.clConnectQrCode.start();
			return;
		}

		if (parent.numAffiche == 36) {
			parent.affPdf.affichePdfQrcode();
			return;
		}


		if (parent.numAffiche == 4) {
			if (parent.profActuel == null) {
				DiagBox diagBox = new DiagBox(parent, "Aucun professeur enregistré", "Merci de rajouter l'identifiant SyriRix de votre professeur");
				diagBox.cancelCache();
				diagBox.show();
			}
			else {
				parent.qcm.affichage();
			}
			return;
		}

		if (parent.numAffiche == 41) {
			parent.affPdf.afficheQcm();
			return;
		}

		if (parent.numAffiche == 5) {
			mLog.v("affiche parametre");
			afficheParametre();
			return;
		}

	}

	/**
	 * Clears the screen with an empty layout, then finishes the activity 2000 ms later on the
	 * calling thread's looper.
	 */
	public void afficheQuitte() {
		mLog.v("___________ afficheQuitte");
		parent.setContentView(R.layout.cadre_vide);

		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				mLog.v("A FAIREEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEE");
				parent.finish();
			}
		}, 2000);
	}



	public void afficheAccueil() {
		mLog.v("__________ Affiche Accueil");

		// Sets the code to 0 so that later calls to affiche() rebuild this screen.
		parent.numAffiche = 0;

		parent.setContentView(R.layout.cadre_accueil);

		Spinner spinner = parent.findViewById(R.id.ccIdentifiant);
		spinner.setPadding(parent.marge * 0, parent.marge * 0, parent.marge * 0, parent.marge * 0);
		mLog.v("Affiche Choix" + parent.classeListe.size());
		MySelectProf adapter = new MySelectProf(parent, R.layout.list_view_row_item, R.id.classe_row, parent.profListe);

		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
				// Reselecting the current teacher returns here, including the selection made by
				// setSelection(index) below, so the page is not rebuilt again. A new choice
				// becomes profActuel, is saved as the default and the screen is redrawn.
				if (parent.profActuel.numero == parent.profListe.get(i).numero) return;
				parent.profActuel = parent.profListe.get(i);
				parent.gFichier.setProfParDefaut();
				parent.pc.affiche();
			}

			@Override
			public void onNothingSelected(AdapterView<?> adapterView) {

			}
		});
		spinner.setAdapter(adapter);
		spinner.setGravity(Gravity.CENTER);


		// Finds the spinner position of the current teacher by numero. With duplicates the last
		// match wins, and -1 means no match.
		int index = -1;
		for (int i = 0; i < parent.profListe.size(); i++)
			if (parent.profListe.get(i).numero == parent.profActuel.numero)
				index = i;

		// The settings button is wired before the check below, so it stays usable even when no
		// teacher matches.
		TextView parametre = parent.findViewById(R.id.accueil_parametre);
		parametre.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				parent.numAffiche = 5;
				parent.pc.affiche();
			}
		});

		// With no match, an error dialog is shown and the three feature buttons get a fixed
		// background and no click listener. Returning here also leaves the quit button without a
		// listener.
		if (index == -1) {
			DiagBox diagBox = new DiagBox(parent, "Erreur", "Erreur de sélection du professeur");

			diagBox.cancelCache();
			diagBox.show();
			TextView compilation = parent.findViewById(R.id.accueil_compilation);
			compilation.setBackgroundColor(0xFFDDDDDD);
			TextView cnx = parent.findViewById(R.id.accueil_classeConnecte);
			cnx.setBackgroundColor(0xFFDDDDDD);
			TextView qcm = parent.findViewById(R.id.accueil_qcm);
			qcm.setBackgroundColor(0xFFDDDDDD);
			return;
		}
		spinner.setSelection(index);


		TextView compilation = parent.findViewById(R.id.accueil_compilation);
		compilation.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				parent.numAffiche = 1;
				parent.pc.affiche();
			}
		});


		TextView cnx = parent.findViewById(R.id.accueil_classeConnecte);
		cnx.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				parent.numAffiche = 31;
				parent.pc.affiche();
			}
		});

		TextView qcm = parent.findViewById(R.id.accueil_qcm);
		qcm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				parent.numAffiche = 4;
				parent.pc.affiche();
			}
		});

		TextView quitter = parent.findViewById(R.id.accueil_quitter);
		quitter.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				parent.finish();
			}
		});
	}

	public void afficheFeuilleExercice() {

		parent.feuilleExercice.affiche();
	}



	/**
	 * The settings layout is inflated first because activeParametre() looks up its views by id.
	 */
	public void afficheParametre() {
		parent.setContentView(R.layout.cadre_parametre);

		parent.parametre.activeParametre();
	}
}
