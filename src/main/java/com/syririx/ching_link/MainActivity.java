/*
 * Runs the app's startup and top-level navigation. onCreate builds the helper objects, derives a
 * base font size from the screen width, requests storage and camera permission when write access
 * is missing, then calls lanceActivity, which creates the storage folders, builds the page
 * controller pc and shows page 0. Navigation works by setting numAffiche and then calling
 * pc.affiche(); the back button and the handler that receives QR-code results both do this. The
 * same handler runs a Runnable every two seconds that refreshes the battery, clock and connection
 * icons, fed by a battery receiver registered in onResume and removed in onPause.
 */
package com.syririx.ching_link;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.view.menu.ActionMenuItemView;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.github.barteksc.pdfviewer.PDFView;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.opencv.android.OpenCVLoader;

/**
 * Activité principale démarrage de l'appli.
 */
public class MainActivity extends AppCompatActivity {
    /**
     * When true, the screen is kept on: through a wake lock below HONEYCOMB_MR2, which onPause and
     * onDestroy release and onResume takes again, and through FLAG_KEEP_SCREEN_ON on later
     * versions.
     */
    boolean bloqueEcran = false;        //Contrôle le blocage de l'écran
    /**
     * Chosen by createDirectory: a chinglink folder in shared storage when external storage is
     * mounted, otherwise the same private folder as dossierSysteme.
     */
    File dossierStockage = null;
    File dossierSysteme = null;
    /**
     * With qrcode3min and qrcode1h, holds the System.currentTimeMillis() stamped by the handler
     * for arg1 101, 102 and 104 respectively; 0 means that message has not arrived yet.
     */
    long qrcode1min = 0;                //heure du dernier scan du qrcode
    long qrcode3min = 0;
    long qrcode1h = 0;
    int versionListeInterChing = 3;
    int versionListeChingLink = 2; //Dernière version de la structure du fichier <dossier>
    ClasseConnecte clConnect;
    ClasseConnectePublication clConnectPublication;
    ClasseConnecteExercice clConnectExercice;
    ClasseConnecteQrcode clConnectQrCode;
    AffPdf affPdf;
    /**
     * Null until resetClasseListe or other code assigns a list, so readers must allow for null.
     */
    List<String> classeListe = null;
    List<List<String>> publicationListe = null;
    /**
     * MyAdapter reads these entries by position and expects each to look like
     * number-number-number-status.
     */
    List<String> exerciceListe = new ArrayList<>();
    List<String> qcmListe = new ArrayList<>();
    List<String> downloadExercice = new ArrayList<String>();
    List<String> downloadPublication = new ArrayList<String>();
    List<String> downloadQcm = new ArrayList<String>();
    List<Prof> profListe = new ArrayList<>();
    Prof profActuel = null;
    String classeActuelle = "";
    int classeActuellePos = 0;
    int publicationActuelle = -1;
    /**
     * Current page number; onBackPressed and the handler change it and then call pc.affiche() to
     * redraw, and lanceActivity resets it to 0.
     */
    int numAffiche = 0;
    int numPdf = 0;
    int pdfQcmFiche = 0;
    String pdfExerciceFichier;
    String pdfQcmFichier;
    String pdfQcmNumero;
    String pdfCompilationFichier;
    /**
     * Base text size in pixels, one twenty-fifth of the screen width, set in onCreate and read by
     * MyAdapter and MyArrayAdapter.
     */
    float sizeFont;
    int marge;

    /**
     * Sent with PERMISSIONS_STORAGE; onRequestPermissionsResult does not compare it and only tests
     * write access again.
     */
    private static final int REQUEST_EXTERNAL_STORAGE = 200;
    /**
     * All three are requested in one system dialog, so the camera prompt appears together with the
     * storage ones.
     */
    private static String[] PERMISSIONS_STORAGE = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.CAMERA
    };

    private static final int REQUEST_CAMERA = 201;
    private static String[] PERMISSIONS_CAMERA = {
    };

    /**
     * Set to this in onCreate; the handler and the refresh Runnable reach the activity through it,
     * so neither may run before that assignment.
     */
    MainActivity parent;
    static String syririxIp;                  //IP du site
    String syririxUrl;                   //Url du site
    String chingprofIp;                        //IP en WIFI local
    boolean httpConnexion;
    String appVersionName;
    /**
     * Built with the no-argument constructor on the thread creating the activity, so messages and
     * posted Runnables run on the main thread and may touch views. arg1 picks the action: 100,
     * 101, 102 and 104 switch to page 36, the last three also stamping a scan time; 103 shows a
     * toast; other values do nothing.
     */
    Handler handler = new Handler() {       //Reçoit les messages d'affichage et de scan du QR-code
        @Override
        public void handleMessage(Message msg) {
            switch (msg.arg1) {
                case 100:
                    parent.numAffiche = 36;
                    parent.pc.affiche();
                    break;
                case 101:
                    Log.v("handlerConnecte1min", "lance 1 min");
                    qrcode1min = System.currentTimeMillis();
                    parent.numAffiche = 36;
                    parent.pc.affiche();
                    break;
                case 102:
                    Log.v("handlerConnecte5min", "lance 3 min");
                    qrcode3min = System.currentTimeMillis();
                    parent.numAffiche = 36;
                    parent.pc.affiche();
                    break;
                case 104:
                    Log.v("handlerConnecte5min", "lance 1h");
                    qrcode1h = System.currentTimeMillis();
                    parent.numAffiche = 36;
                    parent.pc.affiche();
                    break;
                case 103:
                    Toast.makeText(parent, "QR-code non-reconnu", Toast.LENGTH_SHORT).show();
                    break;
                default:
                    break;
            }
        }
    };
    PDFView pdfView;
    PageChoix pc;                      //Gestion graphique des différentes pages de l'application
    GestionFichier gFichier;
    Qcm qcm;
    FeuilleExercice feuilleExercice;
    PowerManager pm;                    //Blocage de l'écran
    private static final int REQUEST_WRITE_SETTINGS = 3;
    int orientation;
    /**
     * Static, so it keeps the view from the most recent PlaceholderFragment across all activity
     * instances.
     */
    static View rootView;
    String appName = "Ching Link";
    DiagBox diagBox;
    DiagBox currentDiag;               //DiagBox affiché (null sinon)
    Parametre parametre;
    /** web */
    final static int MSG_DIAGBOX_CONNEXION_ERREUR_1 = 0;
    final static int MSG_DIAGBOX_DOWNLOAD_IDENTIFIANT_1 = 1;
    final static int MSG_DIAGBOX_DOWNLOAD_IDENTIFIANT_2 = 2;
    final static int MSG_DIAGBOX_DOWNLOAD_IDENTIFIANT_3 = 3;
    final static int MSG_DIAGBOX_DOWNLOAD_PUBLICATION1 = 4;
    final static int MSG_DIAGBOX_DOWNLOAD_PUBLICATION2 = 5;
    final static int MSG_DIAGBOX_DOWNLOAD_PUBLICATION3 = 6;
    final static int MSG_DIAGBOX_DOWNLOAD_CONNEXION = 7;
    /**
     * Pending connexion drawable number, -1 meaning nothing to change. It starts at 0, so the
     * first refresh tick that finds the toolbar icon loads connexion0.
     */
    int iconeConnexion;                 //indique la position de les images de la barre d'outil
    /**
     * Shown as 100 until the first battery broadcast arrives after onResume registers the
     * receiver.
     */
    int levelBattery = 100;
    long tempsConnexion = -1;              //Temps avant que l'appli se connecte au site  (1, 5mn etc.)
    int[] wifiOffValue = {0, 1, 3, 5, 10, 30};   //Mode connexion
    int wifiOffPos = 0;                   //Valeur de la position du wifiOff
    boolean wifiStopUnCoup = false;
    MyLog mLog;                         //Utilsé pour le fichier logCat

    static int ACTION_MANAGE_OVERLAY_PERMISSION_REQUEST_CODE = 5469;

    //Lance l'activité correspondant au choix affiché
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        mLog.v("onRequestPermissionsResult " + requestCode + " " + permissions.length + " " + grantResults.length);
        // The request code and the result arrays are ignored; write access is queried again and,
        // if granted, startup continues exactly as from onCreate.
        if (checkPermissionWrite(this))
            lanceActivity();
        else affichePasDePermission();
    }
    /**
     * Only WRITE_EXTERNAL_STORAGE is tested, so the read and camera grants do not change the
     * result.
     */
    public boolean checkPermissionWrite(Activity parent) {
        int permission = ActivityCompat.checkSelfPermission(parent, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        boolean ok = permission == PackageManager.PERMISSION_GRANTED;
        mLog.v("JJJJJJJJJJJJJJJJJJJJJJJJJJJ " + ok);
        return ok;
    }
    /**
     * Returns at once; the user's answer arrives later through onRequestPermissionsResult.
     */
    public static void askPermissionWrite(Activity parent) {
        ActivityCompat.requestPermissions(
                parent,
                PERMISSIONS_STORAGE,
                REQUEST_EXTERNAL_STORAGE
        );
    }
    /**
     * Only logs; no page is shown.
     */
    public void affichePasDePermission() {
        mLog.v("____________ affichePasDePermission __________ erreur");
    }
    @Override
    public void onSaveInstanceState (Bundle outState){
        mLog.v("_______ onSaveInstanceState");
        super.onSaveInstanceState(outState);
    }

    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Loads the OpenCV native libraries before anything else; startup goes on whether or not
        // this succeeds, the toast only reporting the outcome.
        if (OpenCVLoader.initDebug()) {
            Toast.makeText(this, "OpenCV loaded", Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(this, "Unable to load OpenCV", Toast.LENGTH_SHORT).show();
        }
        // mLog must exist before the remaining steps, since the permission checks and most methods
        // here log through it.
        mLog = new MyLog("MainActivity", this);
        mLog.v("_______ onCreate");
        clConnect = new ClasseConnecte(this);   //Partie connexion
        clConnectPublication = new ClasseConnectePublication(this);   //Partie connexion
        clConnectExercice = new ClasseConnecteExercice(this);   //Partie connexion
        clConnectQrCode = new ClasseConnecteQrcode(this);
        qcm = new Qcm(this);
        affPdf = new AffPdf(this);
        if (publicationListe != null)mLog.v("ttttttttttttttttttt " + publicationListe.size());
        parent = this;
        // post queues the first refresh to run after onCreate returns; the Runnable then reposts
        // itself every 2000 ms until onDestroy removes it.
        handler.post(handlerActualisation);
        appVersionName = "1.5.12";
        Window window = getWindow();
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        mLog.v("savedInstanceState = " + savedInstanceState);

        final DisplayMetrics metrics = new DisplayMetrics();
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        display.getMetrics(metrics);
        // The host can be overridden with the site.host system property; syririxUrl is built from
        // it just below, so this assignment must come first.
        syririxIp = System.getProperty("site.host", "teaching-site.example");
        chingprofIp = "192.168.43.1";       //IP en WIFI local

        syririxUrl = "https://" + syririxIp + "/";
        httpConnexion = false;
        int largeur;
        // Below HONEYCOMB_MR2 only getWidth is available; later versions fill a Point through
        // getSize.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB_MR2) {
            largeur = getWindowManager().getDefaultDisplay().getWidth();
        } else {
            Point size = new Point();
            getWindowManager().getDefaultDisplay().getSize(size);
            largeur = size.x;
        }
        // The division is done on ints before conversion to float: a width of 1080 gives 43, not
        // 43.2, and marge becomes (int) 4.3 = 4.
        sizeFont = (largeur / 25);          // Largeur/25
        marge = (int) (sizeFont * 0.1f);
        mLog.v("hhhhhhhhhh " + sizeFont);

        // The result is only logged and changes no behaviour.
        if (isTabletDevice(getWindowManager().getDefaultDisplay())) {
            mLog.d("Cet appareil a une orientation par défaut : paysage");
        } else {
            mLog.d("Cet appareil a une orientation par défaut : portrait");
        }

        pm = (PowerManager) this.getSystemService(Context.POWER_SERVICE);
        // gestion de l'affichage : bloqueEcran ou non
        if (bloqueEcran) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB_MR2) {
                wakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "MainActivity");
                wakeLock.acquire();
                mLog.d("Blocage de l'affichage : " + wakeLock);
            } else {
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            }
        }
        // The request is asynchronous, so lanceActivity below runs first and, without the grant,
        // only logs; onRequestPermissionsResult calls it again once the user answers.
        if (!checkPermissionWrite(this)) askPermissionWrite(this);
        parametre = new Parametre(this);
        feuilleExercice = new FeuilleExercice(this);
        lanceActivity();
    }
    /**
     * From Android R on, opens the settings screen for all-files access when the app lacks it; on
     * earlier versions nothing happens. The user's choice is not reported back to this method.
     */
    public void demandeAccessFichier() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            if (!Environment.isExternalStorageManager()) {
                Intent intent = new Intent();
                intent.setAction(Settings.ACTION_MANAGE_ALL_FILES_ACCESS_PERMISSION);
                startActivity(intent);
            }
        }
    }
    /**
     * Returns true only when both dossierSysteme and dossierStockage exist afterwards. When
     * external storage is mounted, storage goes to a chinglink folder in shared storage, under
     * Documents from Android R on and at the storage root before; otherwise it falls back to the
     * private app folder.
     */
    public boolean createDirectory(){
        // Create application directory
        dossierSysteme = this.getDir(appName, Context.MODE_PRIVATE);
        // Création réussie ou dossier existant ?
        if (!(dossierSysteme.exists() || dossierSysteme.mkdirs())) {
            return false;
        }
        // Accessible en lecture/écriture ?
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            // carte SD - test
            mLog.v("CarteSD inaccessible (err. 1)");

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                mLog.v("choix dossier 3 - 1");
                dossierStockage = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS) + "/chinglink");
            } else {
                mLog.v("choix dossier 3 -2");
                dossierStockage = new File(Environment.getExternalStorageDirectory() + "/chinglink");
            }
        }
        // Still null only when no earlier call set it and external storage is not mounted; the
        // fallback is the same private folder as dossierSysteme.
        if (dossierStockage == null) {
            //Le dossier sera en local
            mLog.v("choix dossier 1");
            dossierStockage = this.getDir(appName, Context.MODE_PRIVATE);
            mLog.v("CarteSD accessible (err. 2)");
        }
        if (dossierStockage == null) {
            mLog.v("impossible de créer le dossier de stockage");
            return false;
        }
        // exists() is tested first so an existing folder is accepted without calling mkdirs.
        if (!(dossierStockage.exists() || dossierStockage.mkdirs())) {
            mLog.v("impossible de créer le dossier " + dossierStockage);
            return false;
        }
        mLog.v("Dossier système : " + dossierSysteme.getAbsolutePath());
        mLog.v("Dossier stockage : " + dossierStockage.getAbsolutePath());
        return true;
    }
    /**
     * Runs from onCreate and again from onRequestPermissionsResult. With write access it prepares
     * the folders, builds pc and gFichier, reads the saved connection mode, refreshes the prof
     * list, loads the default prof and shows page 0; if the folders cannot be made it shows an
     * error dialog and returns before pc is built.
     */
    public void lanceActivity() {
        mLog.v("______ lanceActivity");
        if (checkPermissionWrite(this)) {
            if (!createDirectory()) {
                DiagBox dialogBox = new DiagBox(this);
                String erreurMessage = getResources().getString(R.string.main_erreur_sdcard);
                dialogBox.erreur(erreurMessage, true);
                return;
            }

            // pc exists only once this branch has run. The handler calls it, so it assumes it has;
            // without it, onBackPressed closes the activity.
            pc = new PageChoix(this);
            gFichier = new GestionFichier(this);
            mLog.v("A REMETTRE L EFFACEMENT AU DEMARRAGE DE L APPLICATION");
            // These calls need gFichier and the storage folder chosen above, so they cannot move
            // before createDirectory.
            wifiOffPos = gFichier.getWifiOffPos();
            mLog.v("oooooooooooooo " + wifiOffPos);
            gFichier.profListeActualise();
            gFichier.profCharge(gFichier.profNumParDefaut());

            if (profActuel == null) {
                mLog.v("No login");
            } else {
                mLog.v("Login : " + profActuel.getIdentifiant() + '/' + profActuel.getNumero() + " -  dossier : " + dossierStockage);
            }
            // Page 0 is the root of back navigation, where the back key asks to quit.
            numAffiche = 0;
            pc.affiche();
        } else {
            affichePasDePermission();
        }
    }
    /**
     * A new empty list replaces the old one instead of clearing it, so anything still holding the
     * old list keeps its contents.
     */
    public void resetClasseListe() {
        // Vide la liste des classes
        classeListe = new ArrayList<>();
    }
    /**
     * Reports whether the display's natural orientation is landscape by comparing the current size
     * with the current rotation.
     */
    private boolean isTabletDevice(Display display) {
        int screenWidth, screenHeight;
        mLog.v("______________ isTabletDevice");
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB_MR2) {
            screenWidth = display.getWidth();  // deprecated
            screenHeight = display.getHeight();  // deprecated
        } else {
            Point size = new Point();
            display.getSize(size);
            screenWidth = size.x;
            screenHeight = size.y;
        }

        // At rotation 0 or 180 the screen is in its natural position, so wider than tall means
        // landscape is natural; at 90 or 270 the axes are swapped. Example: a 1280x800 panel gives
        // true at rotation 0, and the same panel reported as 800x1280 at rotation 90 also gives
        // true.
        switch (display.getOrientation()) {
            case Surface.ROTATION_0:
            case Surface.ROTATION_180:
                return screenWidth > screenHeight;
            case Surface.ROTATION_90:
            case Surface.ROTATION_270:
                return screenWidth < screenHeight;
            default:
                return false;
        }
    }
    @Override
    public boolean onCreateOptionsMenu (Menu menu){
        mLog.v("_______ onCreateOptionsMenu");
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }
    @Override
    protected void onDestroy () {
        mLog.v("_______________onDestroy");
        if (bloqueEcran) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB_MR2) {
                if (wakeLock.isHeld()) {
                    wakeLock.release();
                    mLog.d("Blocage de l'affichage : " + wakeLock);
                }
            }
            mLog.d("\tDésactive la surface d'affichage");
        }

        // Stops the two-second refresh loop; otherwise the handler keeps reposting it and holding
        // on to the destroyed activity.
        handler.removeCallbacks(handlerActualisation);
        super.onDestroy();
    }
    /**
     * Only created when bloqueEcran is true below HONEYCOMB_MR2, and every use sits behind that
     * same check.
     */
    PowerManager.WakeLock wakeLock;
    @Override
    protected void onPause () {
        mLog.v("_______________ onPause");
        if (bloqueEcran) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB_MR2) {
                if (wakeLock.isHeld()) {
                    wakeLock.release();
                    mLog.d("Blocage de l'affichage : " + wakeLock);
                }
            }
        }
        // Pairs with registerReceiver in onResume; unregistering a receiver that is not registered
        // throws IllegalArgumentException.
        unregisterReceiver(mBatInfoReceiver);
        super.onPause();
        mLog.d("_______________ onPause Fin");
    }
    @Override
    protected void onResume () {
        super.onResume();
        mLog.v("_______________ onResume");
        if (bloqueEcran) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB_MR2) {
                // isHeld avoids a second acquire when onCreate has just taken the lock before the
                // first onResume.
                if (!wakeLock.isHeld()) {
                    wakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "MainActivity");
                    wakeLock.acquire();
                    mLog.d("Blocage de l'affichage : " + wakeLock);
                }
            }
        }
        // ACTION_BATTERY_CHANGED is sticky, so the receiver gets the current level right after
        // registering.
        registerReceiver(mBatInfoReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        mLog.d("_______________Fin onResume");
    }
    @Override
    protected void onRestart () {
        mLog.v("_______________onRestart");
        super.onRestart();
    }
    @Override
    protected void onStop () {
        mLog.v("_______________onStop");
        super.onStop();
    }
    /**
     * Maps each page to its parent page. Pages 1, 4, 5 and 31 go to 0, 11 goes to 1, 41 to 4, 32
     * to 31, 33 to 32, and 34, 35 and 36 go to 33. Page 0 asks pc to confirm quitting, or closes
     * the activity when pc was never made (write access refused). Any
     * unlisted page closes the activity.
     */
    @Override
    public void onBackPressed () {      //Gère la touche BackButton
        mLog.v("OnBackPressed " + numPdf + " " + numAffiche);
        switch (numAffiche) {
            case 0:
                if (pc == null) finish();
                else pc.afficheQuitte();
                break;
            case 1:
                numAffiche = 0;
                pc.affiche();
                break;
            case 4:
                numAffiche = 0;
                pc.affiche();
                break;
            case 5:
                numAffiche = 0;
                pc.affiche();
                break;
            case 11:
                numAffiche = 1;
                pc.affiche();
                break;
            case 41:
                numAffiche = 4;
                pc.affiche();
                break;
            case 31:
                numAffiche = 0;
                pc.affiche();
                break;
            case 32:
                numAffiche = 31;
                pc.affiche();
                break;
            case 33:
                numAffiche = 32;
                pc.affiche();
                break;
            case 34:
                numAffiche = 33;
                pc.affiche();
                break;
            case 35:
                numAffiche = 33;
                pc.affiche();
                break;
            case 36:
                numAffiche = 33;
                pc.affiche();
                break;
            default:
                finish();
                break;
        }
    }
    /**
     * Returning true marks the item handled; any other id goes to the framework.
     */
    @Override
    public boolean onOptionsItemSelected (MenuItem item){
        int id = item.getItemId();

        mLog.d("_____________ onOptionsItemSelected");
        if (id == R.id.aPropos) {
            DiagBox dbox = new DiagBox(this);
            dbox.aPropos();
            return true;
        } else if (id == R.id.a_exit) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
    /**
     * Only stores the level; the toolbar shows it at the next refresh tick, up to two seconds
     * later.
     */
    private BroadcastReceiver mBatInfoReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // 0 is used if the broadcast has no level extra.
            levelBattery = intent.getIntExtra("level", 0);
        }
    };
    /**
     * Refreshes the toolbar's battery text, clock and connection icon on the main thread, then
     * schedules itself again.
     */
    public Runnable handlerActualisation = new Runnable() {
        @Override
        public void run() {
            mLog.d("_______ handlerActualisation");
            // findViewById returns null until the menu views exist, so each item is skipped until
            // then.
            ActionMenuItemView iconeBat = findViewById(R.id.bat);
            if (iconeBat != null) {
                iconeBat.setTitle(levelBattery + "%");
            }
            ActionMenuItemView iconeHeure = findViewById(R.id.heure);
            if (iconeHeure != null) {
                Calendar rightNow = Calendar.getInstance();
                int heures = rightNow.get(Calendar.HOUR_OF_DAY);
                int minutes = rightNow.get(Calendar.MINUTE);
                String hStr = "" + heures;
                String mStr = "" + minutes;
                // Hours range 0 to 23, so at most one zero is added: 9 h 5 min becomes 09:05.
                while (hStr.length() != 2) {
                    hStr = "0" + hStr;
                }
                while (mStr.length() < 2) {
                    mStr = "0" + mStr;
                }
                iconeHeure.setText(hStr + ":" + mStr);
            }
            ActionMenuItemView iconeConnec = findViewById(R.id.imconnexion);
            // iconeConnexion is reset to -1 once read, so each new value changes the icon once
            // rather than on every tick.
            if (-1 != iconeConnexion && iconeConnec != null) {
                // getIdentifier returns 0 when no drawable has that name.
                int resId = parent.getResources().getIdentifier("connexion" + iconeConnexion, "drawable", parent.getPackageName());
                iconeConnexion = -1;
                iconeConnec.setIcon(parent.getResources().getDrawable(resId));
            }
            // Scheduled after the updates, so the interval counts from the end of this run.
            handler.postDelayed(handlerActualisation, 2000);
        }
    };

    /**
     * Inflates cadre_publication without attaching it to container, stores it in the static
     * rootView and returns it.
     */
    public static class PlaceholderFragment extends Fragment {
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            Log.v("rrrr", "N'est jamais activée ???");
            rootView = inflater.inflate(R.layout.cadre_publication, container, false);
            return rootView;
        }
    }
}
