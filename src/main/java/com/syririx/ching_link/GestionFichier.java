/*
 * Persists and reloads the app's local state as small text files, split between
 * parent.dossierSysteme for lists and settings and parent.dossierStockage for downloaded
 * documents. Every file read and write done here goes through litFichier and ecritFichier, which
 * trim content, so parsers never see leading or trailing whitespace. Parsed results are not
 * returned but stored in fields of the MainActivity given to the constructor, such as profListe,
 * profActuel, classeListe, publicationListe and the download queues, which other methods then
 * read. Per-professor file names come from parent.profActuel, so it must be set before those
 * methods run. Downloads are chained through queues: listePublicationLecture parses the
 * publication list, telechargeExercice drains exercises and then builds the publication queue, and
 * telechargePublication finally requests the QCM list.
 */
package com.syririx.ching_link;

import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Keeps no state beyond the activity reference and the logger; every list it builds lives on
 * parent.
 */
public class GestionFichier  {
		
	/**
	 * Owning activity, which supplies both folders, the current professor and all shared lists and
	 * queues filled here.
	 */
	MainActivity parent;
	MyLog mLog;
	
	static final String FICHIER_ACCUEIL = ".accueil.txt";
	static final String FICHIER_PROF_LISTE = ".prof.txt";//liste des identifiants des professeur
	static final String FICHIER_PROF_PAR_DEFAUT = ".profParDefaut.txt";
	static final String FICHIER_LISTE_PUBLICATION = ".liste_publication_";//prefixe du fichier des publications, suffixe du numero du prof et de ".txt"

	static final String FICHIER_DOWNLOAD_IDENTIFICATION = ".downloadIdentification.txt";//identification telechargee du prof a ajouter
	static final String FICHIER_WIFIOFF_POS = ".wifiOffPos.txt";//la position dans les différents menu quand le wifi n'est pas connecte
	static final String FICHIER_SDCARD = ".sdcard.txt";//la présence ou non d'une carte SD
	
	/**
	 * Per-professor names append the professor's numero, e.g. numero 5 gives
	 * ".liste_publication_5.txt", so several professors' lists sit side by side in the system
	 * folder.
	 */
	public String getFichierPublication(Prof prof) {
		return FICHIER_LISTE_PUBLICATION + prof.numero+".txt";
	}
	/**
	 * The no-argument overloads read parent.profActuel and so throw NullPointerException when no
	 * professor is loaded.
	 */
	public String getFichierPublication() {
		return getFichierPublication(parent.profActuel);
	}
	public String getFichierClasseConnecte(Prof prof) {
		return ".listeClasseConnecte-" + prof.numero+".txt";
	}
	public String getFichierClasseConnecte() {
		return getFichierClasseConnecte(parent.profActuel);
	}
	public String getFichierClasseActuelle(Prof prof) {
		return ".classeActuelle-" + prof.numero+".txt";
	}
	public String getFichierClasseActuelle() {
		return getFichierClasseActuelle(parent.profActuel);
	}
	
	public GestionFichier(MainActivity parent){
		this.parent=parent;
		mLog=new MyLog("GestionFichier",parent);
	} 
	
	/**
	 * Replaces the file's content with the trimmed text, because FileOutputStream opens without
	 * append; text must not be null. Returns false after logging when creation or writing throws
	 * IOException.
	 */
	public boolean ecritFichier(boolean dossierSysteme, String fichier,String text) {
		mLog.v("____________ ecritFichier / "+(dossierSysteme?"systeme":"stockage")+" / "+fichier);

		File f ;
		if(dossierSysteme) f = new File(parent.dossierSysteme, fichier ) ;
		else               f = new File(parent.dossierStockage, fichier) ;
		try {
			// createNewFile only creates an absent file; an existing one is truncated when the
			// stream opens.
			f.createNewFile();
			FileOutputStream fOut = new FileOutputStream(f);
			OutputStreamWriter myOutWriter = new OutputStreamWriter(fOut);
			myOutWriter.append(text.trim());
			myOutWriter.close();
			fOut.flush();
			fOut.close();
			return true;
		} catch (IOException e) {
			Log.e("Exception", "File write failed: " + e.toString());
		} 
		return false;
	}
	
	/**
	 * Resolves the name in the chosen folder and delegates, so the result follows the File
	 * overload's null and trimming rules.
	 */
	public String litFichier(boolean dossierSysteme, String fichier){
		mLog.v("_______ litFichier / "+(dossierSysteme?"systeme":"stockage")+" / "+fichier);
		File f ;
		if(dossierSysteme) f = new File(parent.dossierSysteme, fichier) ;
		else               f = new File(parent.dossierStockage, fichier) ;
    	return litFichier(f);
	}
	
	/**
	 * Returns null when the file is absent or reading throws, otherwise the lines rejoined with \n
	 * and trimmed; an existing empty file therefore gives "" rather than null, which is why
	 * callers check both.
	 */
	public String litFichier(File f){
        mLog.v("_______ litFichier 2");
    	String mLine=null;

    	if(f.exists()) {
        	try {
        		FileInputStream fIn= new FileInputStream(f.getAbsolutePath());
        		BufferedReader reader = new BufferedReader(new InputStreamReader(fIn));
				StringBuilder sb = new StringBuilder();
				String ligne;
				// readLine strips line terminators, so files using \r\n or \n both come back with
				// plain \n separators.
				while ((ligne = reader.readLine()) != null) {
                    sb.append(ligne).append("\n");
                }
				reader.close();
				mLine = sb.toString().trim();
            } catch (IOException e) {
            	mLog.v("Erreur sur le lecture du fichier: "+f);
            }
    	}
    	mLog.v("litFichier: "+f+" "+
    			(mLine==null?"pas de fichier":mLine.length()));

    	return mLine;
	}
	
	public boolean effaceFichier( boolean dossierSysteme, String monfichier ) {
		mLog.v("_______ effaceFichier / "+(dossierSysteme?"systeme":"stockage")+" / "+monfichier);
		File f ;
		if(dossierSysteme) f = new File(parent.dossierSysteme, monfichier) ;
		else               f = new File(parent.dossierStockage, monfichier) ;
		return effaceFichier(f);
	}
	
	/**
	 * Reports true whenever the file existed before the call; the outcome of delete itself is not
	 * checked.
	 */
	public boolean effaceFichier( File f ) {
		mLog.v("____________ effaceFichier");
        if (f.exists()) {
            f.delete();
            return true;
        }
		return false;
	}
	
	/**
	 * Only listeCompilation is reset here; listeExterne keeps its entries until
	 * classeConnecteCharge rebuilds it.
	 */
	public void effaceClasseConnecte(){
		mLog.v("____________ effaceClasseConnecte");
		effaceFichier( true , getFichierClasseConnecte() );
		parent.clConnect.listeCompilation = new ArrayList<Compilation>();
	}

	/**
	 * Deletes the direct entries of the chosen folder; File.delete does not remove a non-empty
	 * subdirectory. Wiping the system folder ends the activity, while wiping storage returns the
	 * display to view 0.
	 */
	public void effaceTout( boolean dossierSysteme ) {
		File dossier;
		if(dossierSysteme) dossier = new File( parent.dossierSysteme+"" ) ;
		else               dossier = new File( parent.dossierStockage+"") ;
		mLog.v("Efface le dossier : "+dossier.getAbsolutePath());
		
		for (File file : dossier.listFiles()) {
			mLog.v("Efface les fichiers : "+file.getName());
			file.delete();
		}
		if(dossierSysteme) parent.finish();
		else { parent.numAffiche=0; parent.pc.affiche(); }
	}

	/**
	 * Returns the stored integer, or 0 when the file is absent or not a plain number; no range is
	 * enforced.
	 */
	public int getSdcard(){
		int sdcardType;
		String mLine = litFichier(true, FICHIER_SDCARD);//presence carte SD
    	if(mLine==null) return 0;
    	try{ sdcardType = Integer.parseInt(mLine); }
        catch(NumberFormatException e) {	e.printStackTrace(); sdcardType=0;  }

		return sdcardType;
	}

	/**
	 * position dans l'application quand le wifi est desactive
	 */
	public int getWifiOffPos(){
		mLog.v("____________ getWifiOffPos");
		int menuPos;
		String mLine = litFichier(true, FICHIER_WIFIOFF_POS);//position wifi off
    	if(mLine==null) return 0;
    	try{ menuPos = Integer.parseInt(mLine); }
        catch(NumberFormatException e) {	e.printStackTrace(); menuPos=0;  }

		// Only 0 to 6 are accepted: a stored "7" is logged, its file deleted, numAffiche set to 3
		// with a redraw, and 0 returned, so the bad value is not read again.
		if(menuPos<0 || menuPos>6){
			mLog.v("Erreur sur le fichier "+FICHIER_WIFIOFF_POS+" : "+mLine);
			effaceFichier(true,FICHIER_WIFIOFF_POS);
			parent.numAffiche=3; parent.pc.affiche();
			return 0;
		}
		return menuPos;
	}

	/**
	 * Renvoie la derniere classe choisi par le prof actuel
	 */
	public int getClasseActu(){
		mLog.v("____________ getClasseActu");
		int classeActu;
		String mLine = litFichier(true, getFichierClasseActuelle() );
		// litFichier gives null for a missing file and Integer.parseInt(null) throws
		// NumberFormatException, so a missing file falls through the catch to 0.
		try{ classeActu = Integer.parseInt(mLine); }
        catch(NumberFormatException e) {	e.printStackTrace(); classeActu=0;  }

		// The index must be below classeListe.size(): with 3 classes a stored "3" deletes the file
		// and yields 0. A null list also resets it, so classeListe should be filled by
		// listePublicationParse first.
		if(parent.classeListe==null || classeActu>=parent.classeListe.size() ){
			mLog.v("Erreur sur le fichier "+getFichierClasseActuelle()+" : "+mLine+" | "+(parent.classeListe==null?0:parent.classeListe.size()));
			effaceFichier(true, getFichierClasseActuelle() );
			return 0 ;
		}
		return classeActu;
	}
	
	public void setClasseActuelle( int i ){
		mLog.v("____________ setClasseActuelle "+i);
		// Stored under the current professor's file name, where getClasseActu reads it back.
		ecritFichier( true, getFichierClasseActuelle() , ""+i);
	}
	
	/**
	 * Choisi un professeur par défaut
	 */
	public void setProfParDefaut() {
		// Saves the current professor's numero, then re-parses that professor's publication list,
		// which also restarts the download chain.
		mLog.v("____________ setProfParDefaut");
		ecritFichier( true , FICHIER_PROF_PAR_DEFAUT , Integer.toString(parent.profActuel.numero));
		listePublicationLecture();
	}
	
	/**
	 * Choisi si l'appli lance sur l'accueil ou sur dernier fichier
	 * @param i
	 */
	public void setAccueil( int i ) {
		mLog.v("________ setAccueil "+i);
		// Only two values are ever written: i equal to 1 stores "1", any other i stores "3".
		ecritFichier( true , FICHIER_ACCUEIL , ""+(i==1?1:3));
	}
	
	/**
	 * Recherche de la liste des classes connecte (lecture du fichier getFichierClasseConnecte())
	 * La liste des compilations est stockee dans clConnect 
	 */
	public boolean classeConnecteCharge() {
		// Rebuilds clConnect from the file: the first line must equal versionListeInterChing, the
		// second the current professor's number, then lines starting with 'p' become Compilation
		// objects and lines of the form "e;rest" add rest to listeExterne; other lines are
		// ignored.
		mLog.v("____________ classeConnecteCharge");
		
		// Both lists are reset before reading, so a missing file or a rejected header leaves them
		// empty.
		parent.clConnect.listeCompilation = new ArrayList<Compilation>();
		parent.clConnect.listeExterne = new ArrayList<String>();

		String mLine = litFichier(true, getFichierClasseConnecte() );
		
		//pas de fichier
		if( mLine=="" || mLine==null ) return false;
		
		mLog.v("eeeeeeeeee "+mLine);
		try {
        	BufferedReader stream= new BufferedReader(new StringReader(mLine));
        	
        	int ligneNum=0;
        	int num=0;
        	while ((mLine = stream.readLine()) != null) {
        		mLog.v("eeeeeeee "+ligneNum);
        		if(ligneNum==0){//premiere ligne, la version
        			int version;
        			try {  version = Integer.parseInt(mLine);}
                    catch(NumberFormatException e) { e.printStackTrace(); version=-1;}
                    // A mismatch deletes the stored file and shows a dialog whose OK button sets
                    // numAffiche to 1 and redraws; the method returns false at once, since showing
                    // a dialog does not wait for the user.
                    if(version!=parent.versionListeInterChing){
                    	mLog.v("Erreur version inter ching");
                    	effaceClasseConnecte();
            			final DiagBox dialog = new DiagBox(parent,"Information","Mettre à jour les versions de ChingProf et ChingLink");
            			Button bt = dialog.findViewById(R.id.buttonOk);
            			if( bt != null ) bt.setOnClickListener(new View.OnClickListener() {
        			                        public void onClick(View v) {
        			                        	dialog.dismiss();
        			                        	parent.numAffiche=1;
        			                        	parent.pc.affiche();
        			                        }
            			 });
            			dialog.show();
            			return false;
                    }
        		}
        		else if(ligneNum==1){//deuxième ligne, le numero du prof
        			int numProf;
       				try {  numProf = Integer.parseInt(mLine);}
                    catch(NumberFormatException e) { e.printStackTrace(); numProf=-2;}
                    // Same handling as the version check, for a file written for another
                    // professor.
                    if(numProf != parent.profActuel.getNumero() ){
                    	mLog.v("Erreur version inter ching");
                    	effaceClasseConnecte();
            			final DiagBox dialog = new DiagBox(parent,"Information","Veuillez activer le prof \""+parent.profActuel.getIdentifiant()+"\" sur ChingProf");
            			Button bt = dialog.findViewById(R.id.buttonOk);
            			if( bt != null ) bt.setOnClickListener(new View.OnClickListener() {
        			                        public void onClick(View v) {
        			                        	dialog.dismiss();
        			                        	parent.numAffiche=1;
        			                        	parent.pc.affiche();
        			                        }
            			 });
            			dialog.show();
            			return false;
                    }
        		}
        		else {
	        		if(mLine.charAt(0)=='p') {
	        			// num counts only accepted compilations, so the first 'p' line is built
	        			// with 0, the second with 1, and so on, whatever 'e' lines lie between
	        			// them.
	        			Compilation cl= new Compilation( num, mLine );
	        			// One invalid compilation discards the whole file, not just that line.
	        			if(!cl.isValid()) {//erreur sur une compilation
		        			mLog.v("Erreur sur une compilation");
		        			effaceClasseConnecte();
		        			DiagBox dialog = new DiagBox(parent,"Information","Recharger la liste des classes connectées");
		        			Button bt = dialog.findViewById(R.id.buttonOk);
		        			if( bt != null ) bt.setOnClickListener(new View.OnClickListener() {
		    			                        public void onClick(View v) { dialog.dismiss(); parent.numAffiche=1; parent.pc.affiche(); }
		        			 });
		        			dialog.show();
		        			return false;
	        			}
	        			parent.clConnect.listeCompilation.add(cl);
	        			num++;
	        		}
	        		
	        		// A line starting with 'e' but lacking the "e;" prefix adds nothing.
	        		if(mLine.charAt(0)=='e'){
		        		Pattern pattern=Pattern.compile("^e;(.*)$");
		        		Matcher matcher=pattern.matcher(mLine);
		        		if(matcher.find()){
		        			mLog.v("XXXXXXXXXXXXXX");
		        			parent.clConnect.listeExterne.add(matcher.group(1));
		        		}
	        		}
	        		
        		}
        		ligneNum++;
        	}//while
        } catch (IOException e) {
        	mLog.v("BBBBBBBBBBBBBbb : pas à lire");
    		return false;
        }
		
		// Only view 3 is redrawn after a successful load; other views are left unchanged.
		if(parent.numAffiche == 3) parent.pc.affiche();
		return true;
	}
		
	/**
	 * Telecharge les exercices manquants, puis les publications manquantes
	 */
	public void telechargeExercice(){
		// Each call handles at most one queued exercise: it pops the head of downloadExercice and
		// starts one download, leaving the rest of the queue for later calls. An exercise whose
		// file "e"+name already exists in storage is skipped by recursing straight to the next
		// one.
		mLog.v("------ telechargeExercice");
		
		// With the exercise queue empty, rebuilds the publication queue from publicationListe and
		// hands over to telechargePublication.
		if(parent.downloadExercice.size()==0) {
			parent.downloadPublication = new ArrayList <String> ();
			for(int i=0; i<parent.publicationListe.size(); i++) {

				//fichier de la publication
				String nomFichier = "p-"+parent.profActuel.numero+"-"+parent.publicationListe.get(i).get(2)+"-"+
						parent.publicationListe.get(i).get(3);
				mLog.v("aaaaaaaaaaaa "+nomFichier);
				// Rows whose name resolves outside dossierStockage are dropped rather than queued.
				if(!estDansStockage(nomFichier)) {
					mLog.v("Nom de fichier invalide : "+nomFichier);
					continue;
				}
				if(!(new File(parent.dossierStockage,nomFichier).exists())){
					parent.downloadPublication.add(nomFichier);
				}
			}
			telechargePublication();
		} 
		else {
			String exercice = parent.downloadExercice.remove(0);
			if(!new File(parent.dossierStockage,"e"+exercice).exists()) {
				Toast.makeText(parent,"Exercices à télécharger : "+parent.downloadExercice.size(), Toast.LENGTH_SHORT).show();
				new DownloadSyririx( parent, false,
						parent.syririxUrl+"/android-"+parent.profActuel.identifiant+"-"+parent.profActuel.motpasse+"-"+exercice+"-exercice.pdf",
						"e"+exercice);
			}
			else this.telechargeExercice();
		}
	}
	
	/**
	 * Telecharge le fichier de la publication
	 */
	public void telechargePublication() {

		// Like telechargeExercice, each call starts at most one download. With the queue empty it
		// requests the QCM list instead, saved as ".qcm_liste_<numero>.txt", the name
		// qcmListeLecture reads from the system folder.
		mLog.v("------ telechargePublication "+parent.downloadPublication.size());
		if(parent.downloadPublication.size()==0) { 
			new DownloadSyririx( parent,true,
					 parent.syririxUrl+"/android-"+parent.profActuel.identifiant+"-"+parent.profActuel.motpasse+"-qcm-liste.txt",
					 ".qcm_liste_"+parent.profActuel.numero+".txt"
			);
		}
		else { 
			String fic = parent.downloadPublication.remove(0);
			mLog.v("aaaaaaa 2 "+fic);
			new DownloadSyririx( parent, false,
					parent.syririxUrl+"/android-"+parent.profActuel.identifiant+"-"+parent.profActuel.motpasse+"-"+fic+"-publication.pdf", fic );

			// The count is taken after removal, so with 3 queued the first toast shows 2.
			Toast.makeText(parent,"Publication à télécharger : "+parent.downloadPublication.size(), Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * Rebuilds qcmListe from the downloaded list, skipping its first line and trimming the others,
	 * then queues the missing QCM files. A missing or empty list leaves qcmListe empty and queues
	 * nothing.
	 */
	public void qcmListeLecture(){
		parent.qcmListe = new ArrayList <String>();
		String mLine = litFichier(true, ".qcm_liste_"+parent.profActuel.numero+".txt" );
		if(mLine == null || mLine.equals("") ){
			mLog.v( "Erreur lecture fichier vide qcm" );
			return;
		}
		mLog.v("kkkkkkkkkkkkkk Lecture du fichier");
        try {
        	BufferedReader myHdl =new BufferedReader(new StringReader(mLine));
        	int ligne=0;
        	while ((mLine = myHdl.readLine()) != null) {
        		if(ligne>0) parent.qcmListe.add(mLine.trim());//on ne prend pas la première ligne
        		ligne++;
        	}
        } catch (FileNotFoundException e) {
			mLog.v("Erreur Fichier : 1"); return;
		} catch (IOException e) {
			mLog.v("Erreur fichier : 2"); return;
		}
        
        mLog.v("kkkkkkkkkkk aa"+parent.qcmListe.size());
        qcmListeTelechargement();
	}
	
	public void qcmListeTelechargement() {
		// downloadQcm is rebuilt from scratch, holding "qcm-"+entry for each entry that lies
		// inside storage and has no file yet.
		parent.downloadQcm = new ArrayList <String> ();
		for(int i=0; i<parent.qcmListe.size(); i++) {
			String nomFichier = "qcm-"+parent.qcmListe.get(i);
			if(!estDansStockage(nomFichier)) {
				mLog.v("Nom de fichier invalide : "+nomFichier);
				continue;
			}
			if(!new File(parent.dossierStockage,nomFichier).exists()) parent.downloadQcm.add(nomFichier);
		}
		qcmTelechargement();
	}

	/**
	 * Accepts a name only if its canonical path lies strictly under the canonical storage folder.
	 * The separator is appended so a sibling folder sharing the prefix, such as "stock2" beside
	 * "stock", does not match, and "../x" resolves above the folder and fails. An IOException
	 * during canonicalisation yields false.
	 */
	private boolean estDansStockage(String nom) {
		try {
			String base = new File(parent.dossierStockage+"").getCanonicalPath();
			String chemin = new File(parent.dossierStockage, nom).getCanonicalPath();
			return chemin.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
		} catch (IOException e) {
			return false;
		}
	}
	
	public void qcmTelechargement() {
		// Starts at most one QCM download per call by popping the queue head; an empty queue does
		// nothing.
		if(parent.downloadQcm.size()==0) return;
		Toast.makeText(parent,"Qcm à télécharger : "+parent.downloadQcm.size(), Toast.LENGTH_SHORT).show();
		String fic = parent.downloadQcm.remove(0);
		new DownloadSyririx( parent, false,
				parent.syririxUrl+"/android-"+parent.profActuel.identifiant+"-"+parent.profActuel.motpasse+"-"+fic, fic );
	}
	
	/**
	 * Téléchargement de la liste des feuilles d'exercices
	 */
	public void listePublicationDownload(){
		// Fetches the current professor's publication list under the same name
		// listePublicationParse later reads.
		mLog.v("_______ listePublicationDownload");
		new DownloadSyririx( parent,
				true,
				parent.syririxUrl+"/android-"+parent.profActuel.identifiant+"-"+parent.profActuel.motpasse+"-publication-liste.txt",
				getFichierPublication()
		);
	}
	
	/**
	 * Analyse le fichier des publications du prof actuel puis procède au téléchargement des exercices
	 */
	public void listePublicationLecture(){
		// Clears classeListe and publicationListe, then either offers to download a missing list
		// file or parses it and, on success, starts the exercise downloads.
		mLog.v("________________________ listePublicationLecture");
		parent.classeListe = new ArrayList<String>();
		parent.publicationListe = new ArrayList<List<String>>();
		
		// A numero of -1 stops here with both lists left empty.
		if(parent.profActuel.getNumero()==-1) return;
		
		File f = new File(parent.dossierSysteme, getFichierPublication() );
		if(!f.exists()){//fichier de la liste des publications non trouve
			final DiagBox dialog = new DiagBox(parent,"Liste des publications","Il faut télécharger la liste des publications de votre professeur.\nSouhaitez-vous le télécharger maintenant?");
	        Button bt= dialog.findViewById(R.id.buttonOk);
	        // Only the OK button triggers the download; nothing is parsed on this path.
	        bt.setOnClickListener(new View.OnClickListener() {
	        public void onClick(View v) {
	        	listePublicationDownload();
	        	dialog.dismiss();
	        }
	        });
	        dialog.show();
		}
		else {//lecture du fichier des compilations
			
			int err = listePublicationParse();
			
			//mauvaise version
			//il faut mettre a jour ChingLink
			if(err==3) {
				mLog.v("Erreur sur la version");
				listePublicationEfface();
				final DiagBox dialog = new DiagBox( parent,
						"Erreur téléchargement liste","Vous devez mettre ChingLink à jour" );
				dialog.cancelCache();
				dialog.show(); return;
			}

			//erreur sur la ligne 
			//le fichier est effacé et il faut le renouveler
			else if(err>0) {
				mLog.v("Erreur lors lecture de la liste des publications");
				listePublicationEfface();
				new DiagBox( parent, "Liste des publications",
						"Le fichier des compilations est corrompu et il a été effacé (code "+err+"). Veuillez le re-télécharger" ).show();
				return;
			} 
		    else {
				String s = "Mise à jour de la liste des feuilles d'exercices";
				if(parent.publicationListe.size()==0) s+= "\nAttention, aucune feuille publiée !";
				Toast.makeText(parent,s, Toast.LENGTH_LONG).show();
				// Only view 31 is redrawn to show the new list.
				if( parent.numAffiche==31 ) parent.pc.affiche();
				
				mLog.v("Nombre d'exercices : "+parent.downloadExercice.size());
				telechargeExercice();
			}
		}
	}
	
	/**
	 * Analyse le fichier des publications
	 * @return : 0: pas d'erreur, 
	 *  		 1: fichier non trouve ou vide, 
	 *  		 2: version non numerique, 
	 *  		 3: version plus récente fichier : il faut mettre a jour chinglink
	 *  		 4: version plus anciennne : il faut retélécharger le fichier, ou numéro du professeur non numerique
	 *  		 5: ligne des classes vide
	 *  		 6: ligne avec une taille non conforme
	 *  		 7: pas suffisamment de lignes
	 *  		 8: le fichier n'a pas été trouve
	 *  		 9: erreur sur la lecture du fichier
	 */
	public int listePublicationParse(){
		// Expected layout: first line the version, second the professor number, third the classes
		// separated by ';', then one row per publication with exactly six ';' fields.
		mLog.v("__________ listePublicationParse " +getFichierPublication());
		// downloadExercice and classeListe are filled while reading, so an early error return
		// keeps what earlier rows added, whereas publicationListe is replaced only after the whole
		// file is read.
		parent.downloadExercice = new ArrayList<String>();
		String mLine = litFichier(true, getFichierPublication() );
		if(mLine==null || mLine.equals("")) return 1;
		
		mLog.v("Lecture du fichier");
        List < List<String> > listeLigne = new ArrayList < List<String> > ();
    	
        parent.classeListe = new ArrayList<String>();
        
    	int ligneNum;
    	
        try {
        	BufferedReader myHdl =new BufferedReader(new StringReader(mLine));
        	ligneNum=0;
        	while ((mLine = myHdl.readLine()) != null) {
        		
        		mLog.v("\t+++++++++++++++ "+mLine);
        		

    			if(ligneNum==0){ // lecture de la premiere ligne : version de la liste
                    int version;
                    try{ version = Integer.parseInt(mLine); }
                    catch(NumberFormatException e) {	e.printStackTrace(); return 2;  }
                    // The version must equal versionListeChingLink exactly: a greater one returns
                    // 3, a smaller one 4.
                    if(version>parent.versionListeChingLink) {
                    	mLog.v("Erreur sur le numéro de version : a mettre à jour chinglink");
                    	return 3;
                    }
                    else if( version < parent.versionListeChingLink) {
                    	mLog.v("Erreur sur le numéro de version : a retelecharger la liste "+version+" "+parent.versionListeChingLink);
                    	return 4;
                    }
                }
        		
        		if(ligneNum==1) {//seconde ligne : le numero du professeur
        			Pattern pattern=Pattern.compile("^[0-9]+$");
    	        	Matcher matcher = pattern.matcher(mLine);
    	        	if(matcher.find()){ //format numerique
    	        		// A numeric number that differs from the current professor is only logged
    	        		// and parsing goes on.
    	        		if(Integer.parseInt(mLine) != parent.profActuel.getNumero()) {
    	        			mLog.v("Erreur sur le numéro du professeur - invalide");
    	        		}
    	        	}
    	        	else {
    	        		mLog.v("Erreur sur le numéro du professeur");
    	        		return 4;
    	        	}
    	        }
        		
        		
        		
        		//classe de publication
        		if(ligneNum==2){//troisiemme ligne :  liste des classes, séparées par ;
        			if(mLine.trim().equals("")) {
        				mLog.v("Erreur classe"); return 5;
        			}
                	// The header classes come first; classes of rows not listed there are appended
                	// in order of first appearance.
                	parent.classeListe=new ArrayList<String>(Arrays.asList(mLine.split(";")));
                	mLog.v("Nombre de classe dans le fichier de publication : "+parent.classeListe.size());
                }
        		
        		//les autre ligne du fichier : compilations
        		if(ligneNum>2) { ///les compilations commencent a la 4eme ligne  
        			//on analyse les données
                	List<String> l = Arrays.asList(mLine.split(";"));
                	
                	// String.split drops trailing empty strings, so a row ending in ";" with an
                	// empty sixth field counts five fields and returns 6.
                	if(l.size()!=6) { mLog.v("Erreur de taille de la ligne : "+l.size()); return 6; }

                	//on recherche le numéro de la classe (le premier champ de la ligne)
                	//s'il n'y est pas, on le rajoute
                	if( parent.classeListe.indexOf(l.get(0)) == -1) {
                		parent.classeListe.add(l.get(0));
                	}
        		
                	mLog.v("iiiiiiii");
                	listeLigne.add(l);
                	
                	//recherche des exercices, le cinquieme champ de la ligne
                	String[] champs = l.get(4).split("\\|");
                	for(int i=0; i<champs.length; i++){
                		mLog.v("iiiiiiii "+champs[i]);
                		Pattern pattern=Pattern.compile("^[0-9]+-([0-9]+-[0-9]+)-[0-9]+$");
            	        Matcher matcher = pattern.matcher(champs[i]);
            	        if(matcher.find()){
            	        	mLog.v("jjjjjjj "+matcher.group(1));
            	        	parent.downloadExercice.add(matcher.group(1));
            	        }
                	}
        		}
        		
        		ligneNum++;
        	}
        } catch (FileNotFoundException e) {
			mLog.v("Erreur Fichier : 1"); return 8;
		} catch (IOException e) {
			mLog.v("Erreur fichier : 2"); return 9;
		}
        // Fewer than two lines returns 7; a file with just the version and professor lines passes
        // with no classes and no rows.
        if(ligneNum<2) return 7;
        
        parent.publicationListe=listeLigne;//mise a jour de listePublication
        
        // An empty list is still a success returning 0; the dialog only informs.
        if(parent.publicationListe.size()==0) {
        	DiagBox dialog = new DiagBox( parent,"Feuille Compilé","Aucune feuille d'exercices publiée par votre professeur." );
        	dialog.cancelCache();
        	dialog.show();
        }
        
        
        mLog.v("Nombre de publication : "+ parent.publicationListe.size());
        mLog.v("kkkkkkkkkkk "+parent.downloadExercice);
        
		return 0;
	}
	
    public void listePublicationEfface(){
    	mLog.v("____________ effacePublication");
    	// classeListe is left as is; only the file and publicationListe are cleared.
    	effaceFichier(true, getFichierPublication() );
    	parent.publicationListe = new ArrayList<List<String> >();
    }
    
    /**
     * Charge les information du prof numProf
     * (reinitialise la liste des cours)
     * @param numProf
     */
    public void profCharge(int numProf) {
    	// If several professors share numProf the last one wins, since the loop does not stop at a
    	// match. An unknown number falls back to the first professor, or null when the list is
    	// empty.
    	mLog.v("___________ profCharge");
    	
    	boolean profTrouve=false;
    	for(int i=0; i<parent.profListe.size(); i++) {
    		if( parent.profListe.get(i).numero == numProf) {
    			parent.profActuel = parent.profListe.get(i);
    			profTrouve=true;
    		}
    	}
    	if(profTrouve==false) {
        	if(parent.profListe.size()==0) parent.profActuel=null;
    		else  parent.profActuel = parent.profListe.get(0);
    	}
				
		// Without a professor the lists are cleared directly, since the per-professor file names
		// need profActuel.
		if(parent.profActuel==null) {
			parent.classeListe = new ArrayList<String>();
			parent.publicationListe = new ArrayList<List<String> >();
		} else {
	    	listePublicationLecture();
		}
    }
    
    /**
     * Renvoie le numéro professeur par défaut
     * @return le numero du prof, -1 si non défini
     */
    public int profNumParDefaut() {
    	// Returns -1 when the file is absent, empty or not a number, because defaut keeps its
    	// initial -1 when parseInt fails.
    	mLog.v("__________ chargeProfDefaut");

    	int defaut=-1;

    	File f = new File(parent.dossierSysteme, FICHIER_PROF_PAR_DEFAUT);
    	if(!f.exists()) return -1;
    	else {
    		//lecture du fichier pour trouver le choix du prof
    		String mLine = litFichier(true, FICHIER_PROF_PAR_DEFAUT);
    		if(mLine=="") return -1;
    		
    		try { defaut=Integer.parseInt(mLine);}
            catch(NumberFormatException e) {	e.printStackTrace();    	}
    		
    		return defaut;

    	}
    	
    }
    
    /**
     * Efface le numéro professeur specifie
     * @param numero
     */
    public void profEfface(int numero) {
    	// Removes matching professors, then resets profActuel to the first remaining professor or
    	// null even when the removed one was not current, and saves the list.
    	mLog.v("____________ effaceProf");
    	
    	//on parcourt la liste jusqu'à trouver la spécification
    	for(int i=0; i<parent.profListe.size(); i++) {
    		if( parent.profListe.get(i).numero == numero ) {
    			parent.profListe.remove(i);
    			if(parent.profListe.size()==0) {
    				parent.profActuel = null;
    			}
    			else {
    				parent.profActuel = parent.profListe.get(0);
    			}
    		}
    	}
    	profListeEnregistre();
    }
    
    public Prof profLit(final String l) {
    	// Parses one saved line of seven '#'-separated fields, the second all digits, passing them
    	// in order to the Prof constructor; e.g. "abc#5#x#qa#qb#qc#qd" gives identifier abc and
    	// numero 5. The last five fields may be empty, and a non-matching line returns null.
    	mLog.v("__________ profLit");
    	
    	Pattern pattern=Pattern.compile("^(.+)#([0-9]+)#(.*)#(.*)#(.*)#(.*)#(.*)$");
        Matcher matcher = pattern.matcher(l);
        if(matcher.find()) {
        	mLog.v("profLit - ok");
        	return new Prof(  matcher.group(1), Integer.parseInt(matcher.group(2)),
        					  matcher.group(3), matcher.group(4), matcher.group(5), matcher.group(6), matcher.group(7) );
        }
        else {
        	mLog.v("profLit - non");
        	return null;
        }
    }
    
    /**
	 * Lecture de la liste des professeurs
	 */
	public boolean profListeActualise() {
		// Replaces profListe from the saved file; a missing or zero-length file gives an empty
		// list and true. A line profLit rejects returns false at once, leaving profListe with the
		// professors read before it.
		mLog.v("____________ profActualiseListe");
		
		parent.profListe = new ArrayList<Prof>();
		
		File file = new File(parent.dossierSysteme, FICHIER_PROF_LISTE);
		if( file.exists() && file.length()!=0 ) {
			String mLine = litFichier(file);
			
			try {
				BufferedReader myHdl =new BufferedReader(new StringReader(mLine));
				int profDecompte=0;
				while ((mLine = myHdl.readLine()) != null) {
					mLog.v("Lecture ligne "+profDecompte);
					Prof p = profLit(mLine);
					if(p==null) {
						mLog.v( "Erreur Lecture fichier prof");
						return false;
					}
					parent.profListe.add(p);
					profDecompte++;
				}
			} catch (FileNotFoundException e) {
				mLog.v("Erreur Fichier : 1"); return false;
			} catch (IOException e) {
				mLog.v("Erreur fichier : 2"); return false;
			}
		}
		
		return true;
	}
	
	/**
	 * Lecture du fichier FICHIER_DOWNLOAD_IDENTIFICATION
	 * Ajoute le nouveau professeur à la liste des professeurs
	 */
	public void profListeAjoute() {
		// Reads the downloaded identification, clears the login fields, appends the parsed
		// professor, saves the list and loads that professor only if none is current. A missing or
		// unparsable file shows the same toast and leaves profListe unchanged.
		mLog.v("____________ profListeAjoute");
		
		//le téléchargement a ete effectue
		File file = new File(parent.dossierSysteme,FICHIER_DOWNLOAD_IDENTIFICATION);
		if(file.exists()) {
			
			//on efface les EditText du cadre
			((EditText)parent.findViewById(R.id.param_ajout_login)).setText("");
        	((EditText)parent.findViewById(R.id.param_ajout_motpasse)).setText("");
			
        	String lecture=litFichier(file);      
			
			//Lecture du fichier precedemment telecharge : ajout du prof a la liste
			Prof p = profLit(lecture);
			if(p==null) {
				Toast.makeText(parent,"Problème de téléchargement du fichier", Toast.LENGTH_SHORT).show();
				return;
			}
        	parent.profListe.add(p);
            //on sauve les prof dans un fichier pour les retrouvers apres demarrage
            profListeEnregistre();
            
            if(parent.profActuel==null) profCharge(p.numero);
        	
    		parent.pc.affiche();
        }
        else Toast.makeText(parent,"Problème de téléchargement du fichier", Toast.LENGTH_SHORT).show();
	}
	
    public void profListeEnregistre(){
    	// Writes one line per professor in the field order profLit expects, so profListeActualise
    	// can read it back; an empty list writes an empty file, read back as no professors.
    	mLog.v("__________ profListeEnregistre "+parent.profListe.size());
    	
    	List<String> profStringList = new ArrayList<String>();
    	
    	for(int i=0; i<parent.profListe.size(); i++){
    		Prof prof = parent.profListe.get(i);
    		profStringList.add(
    				prof.getIdentifiant()+"#"+prof.getNumero()+"#"+prof.getMotpasse()+"#"+
    				prof.getQrcodeA()+"#"+prof.getQrcodeB()+"#"+prof.getQrcodeC()+"#"+prof.getQrcodeD()
    			);
    	}
    	String contenu = "";
    	if(profStringList.size()!=0) contenu=TextUtils.join("\n",profStringList);

		ecritFichier(true, FICHIER_PROF_LISTE , contenu);
    }
    
    public Prof profParDefaut(){
    	// Looks up the saved default number in profListe; an unparsable file is deleted and null
    	// returned, while a valid number matching no professor returns null and keeps the file.
    	mLog.v("__________ profParDefaut");
    	int numProf;
        File file = new File(parent.dossierSysteme, FICHIER_PROF_PAR_DEFAUT);
        if(file.exists()) {
        	try{ numProf = Integer.parseInt(litFichier(file));}
            catch(NumberFormatException e) {
            	e.printStackTrace();  effaceFichier(file); return null;
            }
        	for (int j = 0; j < parent.profListe.size(); j++) {
        		if(parent.profListe.get(j).getNumero()==numProf) return parent.profListe.get(j);
        	}
        }
        return null;
    }
    
    public void profListeEfface(){
    	
    }
}
