/*
 * Shows a downloaded PDF or MP4 from parent.dossierStockage, replacing the activity's content view
 * each time. afficheFichier picks the viewer from the extension. afficheCompilation builds a
 * compilation name and goes through afficheFichier, while afficheQcm, affichePdfClasseConnecte and
 * affichePdfQrcode call affichePdf directly. After configuring PDFView, affichePdf runs
 * tempsRestantUpdate. If a QR code window is still open, handlerTempsRestant shows a countdown and
 * reposts itself on parent.handler every 250 ms until time runs out, then calls
 * parent.onBackPressed(). affPage is a one-shot flag that afficheQcm sets and that affichePdf
 * reads and clears.
 */
package com.syririx.ching_link;

import android.media.MediaPlayer;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.github.barteksc.pdfviewer.PDFView;
import com.github.barteksc.pdfviewer.listener.OnErrorListener;
import com.github.barteksc.pdfviewer.listener.OnLoadCompleteListener;
import com.github.barteksc.pdfviewer.listener.OnRenderListener;
import com.github.barteksc.pdfviewer.scroll.DefaultScrollHandle;

import java.io.File;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AffPdf {
    PDFView pdfView;
    MyLog mLog;
    MainActivity parent;

    public AffPdf(MainActivity parentActivity) {
        parent = parentActivity;
        mLog = new MyLog(TAG,parent);
    }

    /**
     * Affiche le PDF d'une compilation connectée
     */
    public void afficheCompilation() {
        mLog.v("_________ afficheCompilation: "+parent.numPdf);
        String nomCompilation;
        // Indices of 999 and above give an empty name, in which afficheFichier finds no extension,
        // so nothing is displayed. Otherwise the name joins the teacher number with fields 2, 3
        // and 4 of the publication entry: number 5 with fields "a", "b", "c" gives "p5-a-b-c.pdf".
        if(parent.numPdf < 999) {
            nomCompilation = "p" + parent.profActuel.getNumero() + "-"+parent.publicationListe.get(parent.numPdf).get(2)+"-"+parent.publicationListe.get(parent.numPdf).get(3)+"-"+parent.publicationListe.get(parent.numPdf).get(4)+".pdf";
        } else {
            nomCompilation = "";
        }
        parent.numAffiche = 2;
        afficheFichier(nomCompilation);
    }

    public void afficheQcm() {
        mLog.v("_________ afficheQcm: " + parent.pdfQcmFichier);
        // Must be set before affichePdf, which consumes and resets affPage. The QCM label is
        // looked up afterwards because affichePdf has just installed cadre_pdf, and findViewById
        // only sees the current content view.
        affPage = parent.pdfQcmFiche;
        affichePdf(parent.pdfQcmFichier);
        TextView pdfView_numqcm = parent.findViewById(R.id.pdfView_numqcm);
        pdfView_numqcm.setText("Qcm : " + parent.pdfQcmNumero);
        pdfView_numqcm.setVisibility(View.VISIBLE);
    }

    /*******************************************************************
     * FUNCTION affiche le fichier nom dans le cadre nécessaire
     */
     public void afficheFichier(String nom) {
         mLog.v("_________ afficheFichier: "+nom);
         nom = nom.trim();
         // find() takes the first ".pdf", ".mp4" or ".mp3" anywhere in the name, not only at the
         // end, so "a.pdf.bak" still opens as a PDF.
         Pattern nomPattern = Pattern.compile("\\.(pdf|mp4|mp3)");
         Matcher nomMatcher = nomPattern.matcher(nom);
         if (nomMatcher.find()) {
             if (nomMatcher.group(1).equals("pdf")) {
                 affichePdf(nom);
             }
             if (nomMatcher.group(1).equals("mp4")) {
                 afficheVideo(nom);
             }
         }
     }

    /*******************************************************************
     * FUNCTION affiche la vidéo "nom"
     */
     public void afficheVideo(String nom) {
         mLog.v("____ afficheVideo '"+nom+"'");

         // The URI is built from this path even when the file is missing; the size is only logged
         // as a diagnostic when the file exists.
         File cheminFichier = new File(parent.dossierStockage, nom);
         if (cheminFichier.exists()) {
             mLog.v("Taille du fichier '"+cheminFichier.getAbsolutePath()+"' : " + cheminFichier.length());
         }

         parent.setContentView(R.layout.cadre_video);
         final VideoView videoView = parent.findViewById(R.id.ccVideo);
         videoView.setVideoURI(Uri.parse(cheminFichier.getAbsolutePath()));
         videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
             @Override
             public void onPrepared(MediaPlayer mp) {
                 // Looping is set on the prepared player, so the clip restarts by itself for as
                 // long as this layout stays shown.
                 mp.setLooping(true);
                 videoView.start();
             }
         });
     }

    /**
     * Affiche un fichier PDF dans une page dédiée qui lui est réservée
     *
     * @param nomDuPdf nom du fichier. Le fichier est toujours dans le "dossierStockage"
     */
    public void affichePdfClasseConnecte(String nomDuPdf) {
        parent.numAffiche = 4;
        affichePdf(nomDuPdf);
    }

    /**
     * Page-restriction flag: nonzero only between afficheQcm and the next affichePdf call.
     */
    int affPage = 0;

    /**
     * Calcule le temps restant selon le dernier Qrcode scanné (1 min, 3 min ou 1 h)
     */
    public void tempsRestantUpdate() {
        // Windows are checked shortest first, so a recent 1-minute scan wins over a 3-minute or
        // 1-hour one. Example: qrcode1min 20 s ago gives 60 - 20 = 40 s; with qrcode1min 70 s old
        // and qrcode3min 100 s old, the result is 180 - 100 = 80 s.
        if (System.currentTimeMillis() - parent.qrcode1min < 60 * 1000) {
            mLog.v("ddddddd A");
            tempsRestant = 60 - (int) ((System.currentTimeMillis() - parent.qrcode1min) / 1000);
        } else if (System.currentTimeMillis() - parent.qrcode3min < 180 * 1000) {
            mLog.v("ddddddd B");
            tempsRestant = 180 - (int) ((System.currentTimeMillis() - parent.qrcode3min) / 1000);
        } else if (System.currentTimeMillis() - parent.qrcode1h < 60 * 60 * 1000) {
            mLog.v("ddddddd D");
            tempsRestant = 60 * 60 - (int) ((System.currentTimeMillis() - parent.qrcode1h) / 1000);
        } else {
            mLog.v("ddddddd C");
            tempsRestant = 0;
        }
    }

    /*******************************************************************
     * FUNCTION    Affiche le PDF "nom"
     */
     public void affichePdf(String nom) {
         mLog.v("__________ affichePdf " + nom);
         parent.setContentView(R.layout.cadre_pdf);
         pdfView = parent.findViewById(R.id.pdfView);
         // The name is trimmed here too, because affichePdf is also called directly and not only
         // through afficheFichier.
         File cheminFichier = new File(parent.dossierStockage, nom.trim());
         final String path = cheminFichier.getAbsolutePath();
         if (cheminFichier.exists()) {
             mLog.v("Fichier existe");
             PDFView.Configurator configurateur = pdfView.fromFile(cheminFichier);
             // Once loading completes, the document is fitted to the view, scrolled to the top and
             // made fully opaque before its pages are loaded.
             configurateur.defaultPage(1).onLoad(new OnLoadCompleteListener() {
                 @Override
                 public void loadComplete(int nbPages) {
                     mLog.v("aaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaavv");
                     pdfView.documentFitsView();
                     pdfView.setPositionOffset(0.0f);
                     pdfView.setAlpha(1.0f);
                     pdfView.enableAnnotationRendering(true);
                     pdfView.loadPages();
                 }
             }).onRender(new OnRenderListener() {
                 @Override
                 public void onInitiallyRendered(int nbPages, float pageWidth, float pageHeight) {
                     // Bloque le zoom sur la largeur de la page
                     pdfView.fitToWidth();
                     // Min, mid and max zoom all take the fit-to-width value, so pinch and
                     // double-tap cannot change the scale.
                     pdfView.setMinZoom(pdfView.getZoom());
                     pdfView.setMaxZoom(pdfView.getZoom());
                     pdfView.setMidZoom(pdfView.getZoom());
                 }
             }).onError(new OnErrorListener() {
                 @Override
                 public void onError(Throwable t) {
                     mLog.v("Erreur sur le chargement du PDF");
                     Toast.makeText(parent, "Erreur dans le chargement du PDF", Toast.LENGTH_SHORT).show();
                     // A file that fails to load is deleted from storage, and the screen is then
                     // left through onBackPressed.
                     File myFile = new File(path);
                     if(myFile.exists()) {
                         myFile.delete();

                         Toast.makeText(parent, "Le fichier a été effacé. Mettre à jour la liste des fichiers.", Toast.LENGTH_SHORT).show();
                     }
                     parent.onBackPressed();
                 }
             }).scrollHandle(new DefaultScrollHandle(parent)).enableAnnotationRendering(true);

             // A non-zero affPage (set by afficheQcm) restricts the document to the pages in
             // parent.pdfQcmFiche, for this call only.
             if (affPage != 0) {
                 configurateur.pages(parent.pdfQcmFiche);
                 affPage = 0;
             }
             configurateur.load();
             // With no open window, the countdown label is removed from rootPdf. Otherwise the
             // first run of handlerTempsRestant fills it in and schedules the next tick.
             tempsRestantUpdate();
             if (tempsRestant == 0) {
                 mLog.v("ddddddd D");
                 final TextView tv = parent.findViewById(R.id.pdfView_compteur);
                 RelativeLayout relativeLayout = parent.findViewById(R.id.rootPdf);
                 relativeLayout.removeView(tv);
             } else {
                 handlerTempsRestant.run();
             }
             mLog.v("dddddddddd " + tempsRestant + " " + (System.currentTimeMillis() - parent.qrcode1min) + " " + (System.currentTimeMillis() - parent.qrcode3min));

         } else {
             mLog.v("Fichier introuvable : " + nom);
         }
     }

    /**
     * Transfère à la fonction "affichePdf" le nom de l'exercice transmis via Qrcode
     */
    public void affichePdfQrcode() {
        affichePdf(parent.pdfExerciceFichier);
    }

    // Met à jour le compteur toutes les 250 ms et quitte la page quand le temps est écoulé
    public Runnable handlerTempsRestant = new Runnable() {
        public void run() {
            Log.v("handlerTempsRestant", "dddddd H");
            // A null label means the PDF layout is no longer shown or its label was removed;
            // returning here ends the repost chain.
            TextView tv = parent.findViewById(R.id.pdfView_compteur);
            if (tv == null) {
                return;
            }
            tempsRestantUpdate();
            if (tempsRestant == 0) {
                parent.onBackPressed();
            } else {
                mLog.v("ddddddd E");
                tv.setText("Temps restant : " + Integer.toString(tempsRestant) + "s");
                // Each tick recomputes the time from the stored scan times, so a late tick does
                // not make the count drift.
                parent.handler.postDelayed(handlerTempsRestant, 250);
            }
        }
    };
    /**
     * Seconds left in the current QR code window, or 0 when none is open; written only by
     * tempsRestantUpdate.
     */
    int tempsRestant = 0;
    boolean affCompteur = false;
    TextView minuteurText;
    final String TAG = "AffPdf";
}
