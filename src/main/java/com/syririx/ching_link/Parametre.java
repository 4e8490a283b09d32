/*
 * Builds the settings screen: a list of saved teachers with delete icons, a form that adds a
 * teacher by requesting an identification file from the server, and buttons for orientation,
 * storage clearing and the Wi-Fi off delay. Teacher changes go through parent.gFichier, and the
 * list is redrawn by affListeProfesseur(). activeParametre() expects the cadre_parametre layout to
 * be set already.
 */
package com.syririx.ching_link;

import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.InputType;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;

public class Parametre {
	final String TAG = "parametre";


	MainActivity parent;
	MyCheckBox[] myCheckBoxes;


	public Parametre(MainActivity p) {
		parent = p;
	}

	/**
	 * Checks only the box at pos and makes that teacher current. It relies on myCheckBoxes having
	 * been sized to profListe by an earlier list build.
	 */
	public void listeActiveProfesseur(int pos) {
		for (int i = 0; i < parent.profListe.size(); i++) {
			if (pos == i) {
				myCheckBoxes[i].setChecked(true);
				parent.profActuel = parent.profListe.get(i);
			}
			else
				myCheckBoxes[i].setChecked(false);
		}
	}


	// affichageProfesseur
	public void affListeProfesseur() {
		// Rebuilds the teacher list from scratch: old rows are removed, an empty list shows a
		// single message, and otherwise each teacher gets a row with its name and a trash icon.
		Log.v(TAG, "_______ affListeProfesseur");

		LinearLayout zone = parent.findViewById(R.id.param_profs_login);
		zone.setGravity(Gravity.CENTER);

		zone.removeAllViews();

		if (parent.profListe.size() == 0) {
			TextView nul = new TextView(parent);
			nul.setText("Aucun professeur enregistré");
			nul.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (1.5 * parent.sizeFont));
			zone.addView(nul, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
			return;
		}

		// The icon is a square 1.5 times sizeFont, with a top margin of one sizeFont and a right
		// margin of two. For example, sizeFont 40 gives a 60 px icon with 40 px above it and 80 px
		// to its right.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams ((int) (1.5 * parent.sizeFont),((int) (1.5 * parent.sizeFont)));
		params.setMargins(0, (int) (1.0 * parent.sizeFont), (int)(2 * parent.sizeFont), 0);

		myCheckBoxes = new MyCheckBox [parent.profListe.size()];
		for (int i = 0; i < parent.profListe.size(); i++) {


			LinearLayout ligneProf = new LinearLayout(parent);
			ligneProf.setOrientation(LinearLayout.HORIZONTAL);


			TextView  nomProf = new TextView(parent);
			nomProf.setText(parent.profListe.get(i).identifiant);
			nomProf.setTextSize(parent.sizeFont);
			nomProf.setWidth(0);
			nomProf.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1/10f));
			ligneProf.addView(nomProf);


			ImageView imageCorbeille = new ImageView(parent);
			Bitmap bitmap = BitmapFactory.decodeResource(parent.getResources(), R.drawable.corbeille_1);
			// position is a per-row copy of i, so each icon's listener deletes the teacher its row
			// was built for.
			int position = i;
			imageCorbeille.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					listeEffaceProfesseur(position);
				}
			});
			imageCorbeille.setImageBitmap(bitmap);

			ligneProf.addView(imageCorbeille, params);


			zone.addView(ligneProf);
		}
	}


	/**
	 * Asks for confirmation. Only the dialog's OK button, looked up after show(), performs the
	 * deletion.
	 */
	public void listeEffaceProfesseur(int numChoix) {

		DiagBox diagBox = new DiagBox(parent);
		diagBox.setTitre("Effacer un professeur");
		diagBox.setMessage("Etes vous sûr de vouloir effacer le professeur \"" + parent.profListe.get(numChoix).identifiant + "\"?");
		diagBox.show();

		Button ok = diagBox.findViewById(R.id.buttonOk);

		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				// The index is read again at click time. After deletion the whole list is rebuilt,
				// so row positions match profListe again.
				int numero = parent.profListe.get(numChoix).numero;


				parent.gFichier.profEfface(numero);


				affListeProfesseur();

				diagBox.dismiss();
			}
		});
	}

	public void activeParametre() {

		Log.v(TAG, "_______ activeParametre");

		affListeProfesseur();



		EditText login = parent.findViewById(R.id.param_ajout_login);
		login.setSingleLine();
		login.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
		login.setBackgroundColor(0xFFFFFFFF);
		login.setTextSize(TypedValue.COMPLEX_UNIT_PX, parent.sizeFont);
		login.setPadding(parent.marge * 4, parent.marge * 2, parent.marge * 4, parent.marge * 2);

		EditText motpasse = parent.findViewById(R.id.param_ajout_motpasse);
		motpasse.setSingleLine();
		motpasse.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
		motpasse.setBackgroundColor(0xFFFFFFFF);
		motpasse.setTextSize(TypedValue.COMPLEX_UNIT_PX, parent.sizeFont);
		motpasse.setPadding(parent.marge * 4, parent.marge * 2, parent.marge * 4, parent.marge * 2);

		Button ok = parent.findViewById(R.id.param_ajout_ok);
		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The Wi-Fi off position is saved first, so it is kept even when the login checks
				// below return early.
				parent.gFichier.ecritFichier(true, GestionFichier.FICHIER_WIFIOFF_POS, parent.wifiOffPos + "");

				String ligneLog = login.getText().toString();
				if (ligneLog == null || ligneLog.trim().length() == 0) return;
				boolean trouve = false;
				// The duplicate check compares the raw field text exactly, while the request below
				// uses the lowercased, trimmed login.
				for (int i = 0; i < parent.profListe.size(); i++) {
					if (parent.profListe.get(i).getIdentifiant().equals(ligneLog)) trouve = true;
				}
				if (trouve) {
					Toast.makeText(parent, "Utilisateur déjà présent", Toast.LENGTH_LONG).show();
					return;
				}
				// The request URL embeds the login and password, both lowercased and trimmed,
				// between android- and -identification.txt.
				String ligne = parent.syririxUrl + "/android-" +
						login.getText().toString().toLowerCase().trim() +
						"-" +
						motpasse.getText().toString().toLowerCase().trim() +
						"-identification.txt";
				new DownloadSyririx(parent, true, ligne, GestionFichier.FICHIER_DOWNLOAD_IDENTIFICATION);
			}
		});

		Button orientation = parent.findViewById(R.id.param_orientation);
		orientation.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Toggles between 0 (portrait) and 1 (landscape).
				parent.orientation++;
				parent.orientation = parent.orientation % 2;
				if (parent.orientation == 0)
					parent.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				else
					parent.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			}
		});

		TextView param_taille = parent.findViewById(R.id.param_taille);
		param_taille.setText("XXXXXXXXXXXXXXX A retablir");

		Button effaceStockage = parent.findViewById(R.id.param_effaceStockage);
		effaceStockage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				parent.gFichier.effaceTout(false);
			}
		});

		Button effaceSysteme = parent.findViewById(R.id.param_effaceSysteme);
		effaceSysteme.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				parent.gFichier.effaceTout(true);
			}
		});

		final Button wifiOff = parent.findViewById(R.id.param_gestion_wifi);
		wifiOff.setText(configParametreTextMinute(parent.wifiOffValue[parent.wifiOffPos]));
		// The button gets a new id, so later lookups must use R.id.wifiOffId rather than
		// param_gestion_wifi.
		wifiOff.setId(R.id.wifiOffId);
		wifiOff.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				parent.wifiOffPos++;
				// The position cycles from 0 to 5, so wifiOffValue needs at least six entries.
				parent.wifiOffPos = parent.wifiOffPos % 6;
				wifiOff.setText(configParametreTextMinute(parent.wifiOffValue[parent.wifiOffPos]));
			}
		});


	}

	/**
	 * Counts the files in the storage folder and adds up their sizes, leaving out the publication
	 * file, the identification file and listeClasseConnecte.txt.
	 */
	public String messageTailleStockage() {

		File[] children = new File(parent.dossierStockage + "").listFiles();
		long taille = 0;
		int compte = 0;
		for (File f : children) {
			if (f.getName().equals(parent.gFichier.getFichierPublication()))
				continue;
			if ((f.getName().equals(GestionFichier.FICHIER_DOWNLOAD_IDENTIFICATION)))
				continue;
			if ((f.getName().equals("listeClasseConnecte.txt")))
				continue;
			compte++;
			taille = taille + f.length();
		}
		String tailleString;
		// Sizes above 1 MiB show in Mo with one truncated decimal, others in ko. For example,
		// 2621440 bytes gives 26214400 / 1048576 = 25, then 2.5Mo; 1536 bytes gives 1.5ko; exactly
		// 1048576 stays in ko as 1024.0ko.
		if (taille > 1048576) {
			tailleString = (float)(Math.floor(taille * 10 / (1048576)) / 10) + "Mo";
		}
		else {
			tailleString = (float)(Math.floor(taille * 10 / (1024)) / 10) + "ko";
		}
		String message = "Le dossier de stockage est \"" + parent.dossierStockage + "\"\n" +
				"\nFichiers : " + compte + "\nTaille totale : " + tailleString;
		return message;
	}

	/**
	 * A value of 0 reads as Jamais, and any other value as that number of minutes.
	 */
	public String configParametreTextMinute(int val) {
		if (val == 0)
			return "Jamais";
		else
			return val + " minutes";
	}
}
