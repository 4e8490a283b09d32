/*
 * Downloads one URL to a file in a chosen folder on a background thread, then updates the main
 * screen depending on which kind of file arrived. doInBackground picks plain HTTP or HTTPS from
 * the parent's httpConnexion flag. Both paths check the status and content type, stream the body
 * into the file and publish a percentage. They return null on success, or an error code or the
 * server's error text otherwise. onPreExecute holds a partial wake lock, and onCancelled or
 * onPostExecute releases it. onPostExecute matches the URL against a chain of patterns and calls
 * into the parent's gFichier, pc and affPdf objects.
 */
package com.syririx.ching_link;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.AsyncTask;
import android.os.PowerManager;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.SocketException;
import java.net.URL;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;

/**
 * Params are unused Strings, progress is a 0–100 percentage, and the result String is null on
 * success and otherwise an error code or the server's error body.
 */
class DownloadTask extends AsyncTask<String, Integer, String> {

    /**
     * Gives access to the storage folders, the httpConnexion flag, the assets and the screen state
     * (numAffiche, pc, gFichier) that onPostExecute changes.
     */
    private MainActivity parent;
    /**
     * Acquired in onPreExecute and released in either onCancelled or onPostExecute, so it is held
     * only while the task runs.
     */
    private PowerManager.WakeLock mWakeLock;
    /**
     * Supplies bSysteme, which chooses the target folder, and the progress dialog updated during
     * the download.
     */
    DownloadSyririx download;
    /**
     * The address actually fetched; onPostExecute also uses it to decide what follow-up action the
     * downloaded file triggers.
     */
    String url;
    String fichier;
    File dossierDownload;
    MyLog mLog;
    /**
     * Looked for as a substring of the server's error text, so a longer message that contains it
     * still leads to the identifier dialog.
     */
    final static String codeProfesseurInexistant = "professeur inexistant";
    final static String codeListeVide = "aucune compilation";
    /**
     * Compared for exact equality; on a match only numAffiche is set to 1 and no screen refresh
     * follows.
     */
    final static String codeErreurPublication = "Erreur dans la liste des publications";

    /**
     * Only stores state and picks the folder; the network work starts when the caller executes the
     * task.
     */
    public DownloadTask(MainActivity context, DownloadSyririx download, String url, String fichier) {

        // afin d'acceder a quelques variables de MainActivity
        this.parent = context;
        this.download = download;
        this.url = url;
        this.fichier = fichier;
        // le dossier download depend est soit dans le systeme soit dans le dossier cherche par l'utilisateur
        this.dossierDownload = (this.download.bSysteme ? this.parent.dossierSysteme : this.parent.dossierStockage);

        // The logger is created here so the constructor's own start message can already be
        // written.
        this.mLog = new MyLog("DownloadTask", this.parent);

        mLog.v("Début : " + url);
    }

    @Override
    protected String doInBackground(String... sUrl) {
        // The varargs passed to execute are never read; both paths fetch this.url.
        mLog.v("Connexion : " + url);

        if (parent.httpConnexion)
            return doInBackground_http(sUrl);
        else
            return doInBackground_https(sUrl);
    } // fin de doInBackground

    /**
     * Plain HTTP path: connect, reject non-200 answers by returning their body, check .txt content
     * type, then copy the body into dossierDownload/fichier.
     */
    protected String doInBackground_http(String... sUrl) {
        InputStream input = null;
        OutputStream output = null;
        HttpURLConnection connection = null;
        try {
            // The inner try handles failures during the transfer; the outer one catches
            // IOException thrown by the close calls in the finally block.
            try {
                URL url = new URL(this.url);
                connection = (HttpURLConnection) url.openConnection();
                try {
                    // A SocketException here is reported as "erreurConnexion", the same code the
                    // general handlers use, so onPostExecute shows the connection dialog.
                    connection.connect();
                } catch (SocketException e) {
                    mLog.v("Erreur de connexion");
                    e.printStackTrace();
                    return "erreurConnexion";
                }

                // does the URL actually exist ?
                // expect HTTP 200 OK, so we don't mistakenly save error report
                // instead of the file
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    // le message d'erreur du serveur est renvoye tel quel
                    InputStream errorStream = connection.getErrorStream();
                    // If the server sends no error body, the null stream makes this reader throw,
                    // and the general catch turns that into "erreurConnexion".
                    BufferedReader reader = new BufferedReader(new InputStreamReader(errorStream));
                    StringBuilder builder = new StringBuilder();
                    String line;
                    while ((line = reader.readLine()) != null) {
                        builder.append(line);
                    }
                    // Lines are joined without separators; onPostExecute searches this text for
                    // known messages such as codeProfesseurInexistant.
                    return builder.toString();
                }

                // On verifie le type de la reponse
                final String patternTxt = "\\.txt$";
                Pattern patternObjTxt = Pattern.compile(patternTxt);
                Matcher matcherObjTxt = patternObjTxt.matcher(this.url);
                boolean matchFoundTxt = matcherObjTxt.find();
                // A missing content type makes indexOf throw on null, which the general catch also
                // reports as "erreurConnexion".
                if (matchFoundTxt) {
                    // un fichier .txt doit etre envoye en texte brut
                    if (connection.getContentType().indexOf("text/plain") == -1) {
                        mLog.v("Erreur TXT");
                        return "erreurConnexion";
                    }
                }

                // this will be useful to display download percentage
                // might be -1: server did not report the length
                int fileLength = connection.getContentLength();

                // suppression du fichier existant
                String sFichier= this.dossierDownload+File.separator+this.fichier;
                mLog.v("fichier download "+sFichier);
                // Any existing copy is removed before the new body is written, so a failed
                // download leaves no old version behind.
                File f = new File(sFichier);
                if (f.exists())
                    f.delete();

                // download the file
                input = connection.getInputStream();
                output = new FileOutputStream(sFichier);

                // The body is copied in blocks of up to 4096 bytes; read returns -1 at end of
                // stream, which ends the loop.
                byte data[] = new byte[4096];
                long total = 0;
                int count;
                while ((count = input.read(data)) != -1) {
                    // allow canceling with back button
                    if (isCancelled()) {
                        // On cancellation the bytes already written stay in the file; AsyncTask
                        // delivers "interrompu" to onCancelled, not onPostExecute.
                        input.close();
                        return "interrompu";
                    }
                    // total is a long so total * 100 cannot overflow; for example 2048 bytes of
                    // 8192 publishes 25. With length -1 nothing is published and the dialog stays
                    // indeterminate.
                    total += count;
                    // publishing the progress....
                    if (fileLength > 0) // only if total length is known
                        publishProgress((int) (total * 100 / fileLength));
                    output.write(data, 0, count);
                }
                mLog.v("Total du telechargement " + total);

            } catch (ProtocolException e) {
                // Both handlers log the target path and return "erreurConnexion"; the finally
                // block still closes the streams and disconnects.
                e.printStackTrace();
                mLog.v("Erreur ProtocolException " + this.dossierDownload + File.separator + this.fichier);
                return "erreurConnexion";
            } catch (Exception e) {
                e.printStackTrace();
                mLog.v("Erreur Exception " + this.dossierDownload + File.separator + this.fichier);
                return "erreurConnexion";
            } finally {
                // If a close throws, the outer catch replaces whatever this method was about to
                // return with "erreurConnexion".
                if (output != null)
                    output.close();
                if (input != null)
                    input.close();

                if (connection != null)
                    connection.disconnect();
            }
        } catch (IOException io) {
            io.printStackTrace();
            mLog.v("Erreur IOException");
            return "erreurConnexion";
        }
        // Reached only after the whole body was copied; null is the success signal that
        // onPostExecute tests.
        return null;
    }

    /**
     * Builds a TLS context that trusts only the X.509 certificate read from an asset file rather
     * than the system's certificate store.
     */
    private SSLContext trustCert() throws CertificateException, IOException, KeyStoreException, NoSuchAlgorithmException, KeyManagementException {
        // add les certificats

        AssetManager am = parent.getAssets();
        InputStream inputSyririx = am.open("syririx.fr");

        // on charge le certificat
        CertificateFactory cf = CertificateFactory.getInstance("X.509");
        // The asset stream is handed to the factory, which parses a single certificate from it.
        Certificate ca = cf.generateCertificate(inputSyririx);

        // on fabrique un store qui contient les certificats

        String keyStoreType = KeyStore.getDefaultType();
        KeyStore kStorage = KeyStore.getInstance(keyStoreType);
        // Loading with null creates an empty key store in memory, which then holds just the one
        // certificate under the alias "ca".
        kStorage.load(null, null);
        kStorage.setCertificateEntry("ca", ca);

        // on cree le gestionnaire qui va gerer le trust via la metode init.

        String tmfAlgorithm = TrustManagerFactory.getDefaultAlgorithm();
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(tmfAlgorithm);
        // The trust managers from this factory accept server chains that lead to the certificates
        // in kStorage.
        tmf.init(kStorage);

        // on cree le context avec le default algorithm
        SSLContext sslCtx = SSLContext.getInstance("TLS");

        // on cree le manager qui va gerer les certificats

        TrustManager[] wrappedTrustManagers = tmf.getTrustManagers();

        // Null key managers mean no client certificate is offered during the handshake.
        sslCtx.init(null, wrappedTrustManagers, new SecureRandom());
        return sslCtx;
    }

    /**
     * Same flow as doInBackground_http; only the TLS setup and the Authorization header come
     * before the connection.
     */
    protected String doInBackground_https(String... sUrl) {
        InputStream input = null;
        OutputStream output = null;
        HttpsURLConnection connection = null;
        try {
            try {
                URL url = new URL(this.url);
                connection = (HttpsURLConnection) url.openConnection();

                // trust certification
                connection.setSSLSocketFactory((SSLSocketFactory) SSLSocketFactory.getDefault());
                // The verifier delegates every check to the platform's default hostname verifier.
                connection.setHostnameVerifier(new HostnameVerifier() {
                    @Override
                    public boolean verify(String hostname, SSLSession session) {
                        return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
                    }
                });

                String mToken = "YOUR_API_TOKEN";

                // The token is sent as a Bearer credential in the Authorization header of this
                // request.
                connection.setRequestProperty("Authorization", "Bearer " + mToken);

                // Overrides the default factory set a few lines above; any exception from
                // trustCert lands in the general catch and becomes "erreurConnexion".
                connection.setSSLSocketFactory(trustCert().getSocketFactory());

                try {
                    // From here on the handling of status, content type, file writing and
                    // cancellation matches the plain HTTP path step for step.
                    connection.connect();
                } catch (SocketException e) {
                    mLog.v("Erreur de connexion");
                    e.printStackTrace();
                    return "erreurConnexion";
                }

                // does the URL actually exist ?
                // expect HTTP 200 OK, so we don't mistakenly save error report
                // instead of the file
                if (connection.getResponseCode() != HttpsURLConnection.HTTP_OK) {
                    // le message d'erreur du serveur est renvoye tel quel
                    InputStream errorStream = connection.getErrorStream();
                    BufferedReader reader = new BufferedReader(new InputStreamReader(errorStream));
                    StringBuilder builder = new StringBuilder();
                    String line;
                    while ((line = reader.readLine()) != null) {
                        builder.append(line);
                    }
                    return builder.toString();
                }

                // On verifie le type de la reponse
                final String patternTxt = "\\.txt$";
                Pattern patternObjTxt = Pattern.compile(patternTxt);
                Matcher matcherObjTxt = patternObjTxt.matcher(this.url);
                boolean matchFoundTxt = matcherObjTxt.find();
                if (matchFoundTxt) {
                    // un fichier .txt doit etre envoye en texte brut
                    if (connection.getContentType().indexOf("text/plain") == -1) {
                        mLog.v("Erreur TXT");
                        return "erreurConnexion";
                    }
                }

                // this will be useful to display download percentage
                // might be -1: server did not report the length
                int fileLength = connection.getContentLength();

                // suppression du fichier existant
                String sFichier= this.dossierDownload+File.separator+this.fichier;
                mLog.v("fichier download "+sFichier);
                File f = new File(sFichier);
                if (f.exists())
                    f.delete();

                // download the file
                input = connection.getInputStream();
                output = new FileOutputStream(sFichier);

                byte data[] = new byte[4096];
                long total = 0;
                int count;
                while ((count = input.read(data)) != -1) {
                    // allow canceling with back button
                    if (isCancelled()) {
                        input.close();
                        return "interrompu";
                    }
                    total += count;
                    // publishing the progress....
                    if (fileLength > 0) // only if total length is known
                        publishProgress((int) (total * 100 / fileLength));
                    output.write(data, 0, count);
                }
                mLog.v("Total du telechargement " + total);

            } catch (ProtocolException e) {
                e.printStackTrace();
                mLog.v("Erreur ProtocolException " + this.dossierDownload + File.separator + this.fichier);
                return "erreurConnexion";
            } catch (Exception e) {
                e.printStackTrace();
                mLog.v("Erreur Exception " + this.dossierDownload + File.separator + this.fichier);
                return "erreurConnexion";
            } finally {
                if (output != null)
                    output.close();
                if (input != null)
                    input.close();

                if (connection != null)
                    connection.disconnect();
            }
        } catch (IOException io) {
            io.printStackTrace();
            mLog.v("Erreur IOException");
            return "erreurConnexion";
        }
        return null;
    }
    /**
     * Runs on the main thread before doInBackground; the wake lock taken here must be released by
     * one of the two completion callbacks.
     */
    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // take CPU lock to prevent CPU from going off if the user
        // presses the power button during download
        PowerManager pm = (PowerManager) this.parent.getSystemService(Context.POWER_SERVICE);
        mWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
                getClass().getName());
        mWakeLock.acquire();
        // The progress dialog is shown only for URLs containing "demande"; other downloads update
        // the dialog without showing it.
        if (this.url.indexOf("demande") != -1)
            this.download.mProgressDialog.show();
    }

    /**
     * Called on the main thread for each publishProgress; the first call switches the dialog from
     * indeterminate to a 0–100 bar.
     */
    @Override
    protected void onProgressUpdate(Integer... progress) {
        super.onProgressUpdate(progress);
        // if we get here, length is known, now set indeterminate to false
        this.download.mProgressDialog.setIndeterminate(false);
        this.download.mProgressDialog.setMax(100);
        this.download.mProgressDialog.setProgress(progress[0]);
    }

    /**
     * Runs instead of onPostExecute after cancel, so it only has to release the wake lock.
     */
    @Override
    protected void onCancelled(String result) {
        mWakeLock.release();
    }

    /**
     * Success (null) runs the first matching action in a fixed order; a successful download that
     * matches no URL case shows a short toast. Errors choose a dialog or a screen.
     */
    @Override
    protected void onPostExecute(String result) {
        mLog.v("onPostExercute rrrrrrrrrrrrrrrrrr " + result + " " + this.url);
        mWakeLock.release();
        // The null check lets tasks run without a progress dialog being created.
        if (this.download.mProgressDialog != null)
            this.download.mProgressDialog.dismiss();

        if (result == null) {
            // Pour les téléchargements succès on met à jour les variables importantes
            if (this.url.indexOf("identification.txt") != -1) {
                // This branch does not set matchFound, so the later checks still run and the toast
                // can appear too.
                this.parent.gFichier.profListeAjoute();
            }

          // Apres telechargement du fichier publication_liste, on lit
          // le fichier et on rafraichit l'affichage
          final String pattern = "/android-(.*)-(.*)-publication-liste.txt$";
          // Matches URLs such as ".../android-a-b-publication-liste.txt"; the list is re-read and
          // screen 0 is redrawn.
          Pattern patternObj = Pattern.compile(pattern);
          Matcher matcherObj = patternObj.matcher(this.url);
          boolean matchFound = matcherObj.find();
          if (matchFound) {
            mLog.v("SUPER");
            // Lecture du fichier liste des PDF
            this.parent.gFichier.listePublicationLecture();
            this.parent.numAffiche = 0;
            this.parent.pc.affiche();
            matchFound = true;
          }

            // Telechargement du fichier exercice.pdf
          final String patternExo = "/android-(.*)-(.*)-(.*)-exercice.pdf$";
          Pattern patternObjExo = Pattern.compile(patternExo);
          Matcher matcherObjExo = patternObjExo.matcher(this.url);
          boolean matchFoundExo= matcherObjExo.find();
          // Each later case runs only if no earlier case matched, so the order of these blocks
          // decides which action wins.
          if ((matchFound == false) && (matchFoundExo == true)) {
              mLog.v("SUPER");
              this.parent.gFichier.telechargeExercice();
              matchFound = true;
          }

            // Telechargement du fichier publication.pdf
          final String patternPublication = "/android-(.*)-(.*)-p-[0-9]*-[0-9]*-[0-9]*-publication.pdf$";
          // Matches names such as ".../android-a-b-p-1-2-3-publication.pdf"; the numeric groups
          // may also be empty because they use [0-9]*.
          Pattern patternObjPublication = Pattern.compile(patternPublication);
          Matcher matcherObjPublication = patternObjPublication.matcher(this.url);
          boolean matchFoundPublication= matcherObjPublication.find();
          if ((matchFound == false) && (matchFoundPublication == true)) {
              mLog.v("SUPER");
              this.parent.gFichier.telechargePublication();
              matchFound = true;
          }

            // Telechargent de la qcm_liste.txt
          final String patternQcm = "/android-(.*)-(.*)-qcm-liste.txt$";
          Pattern patternObjQcm = Pattern.compile(patternQcm);
          Matcher matcherObjQcm = patternObjQcm.matcher(this.url);
          boolean matchFoundQcm= matcherObjQcm.find();
          if ((matchFound == false) && (matchFoundQcm == true)) {
                mLog.v("SUPER");
                // lecture du fichier texte qcm_liste.txt
                this.parent.gFichier.qcmListeLecture();
            matchFound = true;
            }

            // Téléchargement des fichiers qcm
          final String patternQcmDownload = "/android-(.*)-(.*)-qcm-([0-9]+)-([0-9]+)-([0-9]+)$";
          // Matches URLs ending like "-qcm-4-5-6" with no extension, and each group must have at
          // least one digit.
          Pattern patternObjQcmDownload = Pattern.compile(patternQcmDownload);
          Matcher matcherObjQcmDownload = patternObjQcmDownload.matcher(this.url);
          boolean matchFoundQcmDownload= matcherObjQcmDownload.find();
          if ((matchFound == false) && (matchFoundQcmDownload == true)) {
                mLog.v("SUPER");
                this.parent.gFichier.qcmTelechargement();
            matchFound = true;
            }

            // Téléchargement des fichiers publication.pdf
          final String patternPdfDownload = "/p[0-9]+-[0-9]+-[0-9]+-[0-9]+\\.pdf$";
          // Matches names such as ".../p12-3-4-5.pdf", the publication PDF shown on screen 2.
          Pattern patternObjPdfDownload = Pattern.compile(patternPdfDownload);
          Matcher matcherObjPdfDownload = patternObjPdfDownload.matcher(this.url);
          boolean matchFoundPdfDownload= matcherObjPdfDownload.find();
          if ((matchFound == false) && (matchFoundPdfDownload == true)) {
                mLog.v("Telechargement publication.pdf " + this.parent.numPdf);
                // Affichage de la page publication
                this.parent.numAffiche = 2;
                this.parent.pc.affiche();

                // attente d'une seconde
                try  {
                    // This callback runs on the main thread, so the pause holds it for one second;
                    // an interruption is swallowed.
                    Thread.sleep(1000);
                } catch (Exception e) {
                    e.getLocalizedMessage();
                }

                // mise a jour de la date du fichier telecharge
                File f = new File(this.dossierDownload, this.parent.publicationListe.get(this.parent.numPdf).get(1)
                    + this.parent.profActuel.getNumero() + "-"
                    + this.parent.publicationListe.get(this.parent.numPdf).get(2) + "-"
                    + this.parent.publicationListe.get(this.parent.numPdf).get(3) + ".pdf");
                // The local name is built from row numPdf of publicationListe: field 1, the
                // current teacher's number, then fields 2 and 3 joined by "-", plus ".pdf".
                if (f.exists()) {
                    // Field 4 holds seconds and is multiplied by 1000 for milliseconds, so "100"
                    // gives 100000; a non-numeric field throws NumberFormatException.
                    f.setLastModified(Long.parseLong(this.parent.publicationListe.get(this.parent.numPdf).get(4)) * 1000);
                    mLog.v("aaaaaaaaaaaa yes " + this.parent.publicationListe.get(this.parent.numPdf).get(1)
                           + this.parent.profActuel.getNumero() + "-"
                           + this.parent.publicationListe.get(this.parent.numPdf).get(2) + "-"
                           + this.parent.publicationListe.get(this.parent.numPdf).get(3) + ".pdf "
                           + (Long.parseLong(this.parent.publicationListe.get(this.parent.numPdf).get(4)) * 1000) + " " + f.lastModified());
                }
                matchFound = true;
           }

            // Plain substring tests are used for the last two cases, so they match anywhere in the
            // URL.
            if ((matchFound == false) && (this.url.indexOf("listeClasseConnecte.txt") != -1)) {
                this.parent.gFichier.classeConnecteCharge();
                matchFound= true;
            }

            if ((matchFound == false) && (this.url.indexOf("externe-ouvre") != -1)) {
                // Opens the file that was just written, using the same name given to the
                // constructor.
                this.parent.affPdf.afficheFichier(this.fichier);
                matchFound= true;
            }

            // finalement on rappelle que  l'on a telecharge un fichier
            if (matchFound == false)
                Toast.makeText(this.parent, "Téléchargement réussi", Toast.LENGTH_SHORT).show();

        } else {
            // Erreur de téléchargement
            mLog.v("Erreur de downloadtask - message d'erreur : " + result);

            // Exact match on the code produced by both download paths for socket, protocol, I/O
            // and other failures.
            if (result.equals("erreurConnexion")) {
                mLog.v("download Erreur : erreur connexion 1");
                DiagBox diagBox = new DiagBox(this.parent, "Connexion internet", "Merci de vérifier votre connexion internet.");
                diagBox.cancelCache();
                diagBox.show();
                return;
            }

            // The user name comes from the URL; for example ".../android-abc-x-identification.txt"
            // shows "abc" in the dialog.
            if ((result.indexOf("Erreur mot de passe") != -1) || (result.indexOf(DownloadTask.codeProfesseurInexistant) != -1)) {
                mLog.v("download Erreur : erreur connexion 1");
                DiagBox diagBox = new DiagBox(this.parent, "Erreur identifiant", "Merci de vérifier l'identifiant et le mot de passe de l'utilisateur "
                        +"\"" + this.url.replaceFirst(".*/android-([^-]*)-.*", "$1") + "\".");
                diagBox.cancelCache();
                diagBox.show();
                return;
            }

         // Set before the codeErreurPublication check, so even that early return leaves numAffiche
         // at 1 without redrawing.
         this.parent.numAffiche = 1;
         if (result.equals(DownloadTask.codeErreurPublication)) {
             mLog.v("download Erreur : codeErreurPublication");
             return;
         }

         // Idendifiant inexistant - vide
         if (this.url.indexOf("identification.txt") != -1) {
             mLog.v("download Erreur : identification.txt");
             // A loaded teacher with a number other than -1 keeps screen 1; otherwise screen 3 is
             // shown.
             if ((this.parent.profActuel != null) && (this.parent.profActuel.getNumero() != -1)){
                this.parent.numAffiche = 1;
                this.parent.pc.affiche();
             } else {
                 this.parent.numAffiche = 3;
                 this.parent.pc.affiche();
             }
         }
     }
    }
}// fin de download task
