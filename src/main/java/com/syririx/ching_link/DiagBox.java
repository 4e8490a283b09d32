/*
 * Builds the app's custom dialog for MainActivity. The base constructor dismisses any previous
 * DiagBox, inflates dialog_main at 80% of the screen width and makes OK and Cancel simply dismiss.
 * Callers then use one of the scenario methods (erreur, aPropos, stockEffaceTout,
 * chargePublication, miseAjour), each of which sets the message, rewires or removes buttons and
 * calls show(). setMessage creates its TextView on the first call and reuses it afterwards.
 */
package com.syririx.ching_link;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ScaleXSpan;
import android.text.style.StyleSpan;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

class DiagBox extends Dialog {

    MyLog mLog;

    public MainActivity parent;
    /**
     * Inside the anonymous click listeners `this` means the listener, so this field is how they
     * dismiss the dialog.
     */
    public final DiagBox dBox = this;

    int couleurTexte;

    public DiagBox(final MainActivity p) {
        super(p);
        parent = p;
        // Keeps at most one DiagBox registered as current. Building any new one closes the one
        // currently shown.
        if (parent.currentDiag!=null) parent.currentDiag.dismiss();
        parent.currentDiag = this;

        mLog = new MyLog("DiagBox",parent);

        mLog.d("__________ constructeur");

        couleurTexte = Color.CYAN;

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_main);

        // For example, a screen 1080 px wide gives a dialog 864 px wide.
        int width = (int) (parent.getResources().getDisplayMetrics().widthPixels*0.8);
        getWindow().setLayout(width, android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
        getWindow().setBackgroundDrawableResource(R.drawable.dialog_shape);

        final ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.icone);

        final Button buttonOk = findViewById(R.id.buttonOk);

        buttonOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dBox.dismiss();
            }
        });

        final Button buttonCancel = findViewById(R.id.buttonCancel);
        buttonCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dBox.dismiss();
            }
        });
        // Default title; the constructors that take a title replace it right away.
        setTitre("ChingLink - Version "+p.appVersionName);
    }

    public DiagBox(MainActivity p,String t,String m) {
        this(p,t,m,false);
    }

    public DiagBox(MainActivity p,String t,String m,boolean b) {
        this(p);
        // Passing b = true removes the Cancel button before the text is set.
        if (b) cancelCache();
        setTitre(t);
        setMessage(m);
    }

    /**
     * The button is removed from its LinearLayout, not just hidden. Later lookups then return
     * null, which the checks here allow for, so repeated calls do nothing.
     */
    public void cancelCache() {
        mLog.d("___ cancelCache");
        Button buttonCancel = findViewById(R.id.buttonCancel);
        if (buttonCancel != null)
        {
            LinearLayout layout = (LinearLayout) buttonCancel.getParent();
            if (layout != null)
                layout.removeView(buttonCancel);
        }
    }

    public void okCache() {
        mLog.d("___ okCache");
        Button buttonOk = findViewById(R.id.buttonOk);
        LinearLayout layout = (LinearLayout) buttonOk.getParent();
        if (layout != null)
            layout.removeView(buttonOk);
    }

    public void setTitre( String titre) {
        mLog.d("___ setTitre");

        SpannableStringBuilder ssBuilder = new SpannableStringBuilder(titre);
        StyleSpan italic = new StyleSpan(Typeface.ITALIC);
        ScaleXSpan scale = new ScaleXSpan(2);
        // Italic and a horizontal scale of 2 both cover the whole title.
        ssBuilder.setSpan(
                italic, // Span to add
                0, // Start of the span (inclusive)
                titre.length(), // End of the span (exclusive)
                Spanned.SPAN_INCLUSIVE_INCLUSIVE // Extend the span when text is added at its edges
        );
        ssBuilder.setSpan(
                scale, // Span to add
                0, // Start of the span (inclusive)
                titre.length(), // End of the span (exclusive)
                Spanned.SPAN_INCLUSIVE_INCLUSIVE // Extend the span when text is added at its edges
        );
        ((TextView)(findViewById(R.id.titleDialog))).setText(ssBuilder);
    }

    public void setMessage(String text) {
        mLog.d("___ setMessage");

        RelativeLayout layout=findViewById(R.id.contentDiag);
        TextView textview;

        // On the first call a TextView is added to contentDiag. Setting tvId on it below lets
        // later calls find it and update it instead of adding another.
        if (layout.findViewById(R.id.tvId)==null) {
            textview = new TextView(parent);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams( RelativeLayout.LayoutParams.WRAP_CONTENT,  RelativeLayout.LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.BELOW, textview.getId());
            layout.addView(textview, params);
        }
        else
            textview = findViewById(R.id.tvId);
        textview.setLineSpacing(0.0f,1.2f);

        textview.setId(R.id.tvId);
        textview.setText(text);
        textview.setTextColor(couleurTexte);
        // parent.sizeFont is read as raw pixels.
        textview.setTextSize(TypedValue.COMPLEX_UNIT_PX ,parent.sizeFont);
    }

    public void erreur(String s) {
        mLog.d("___ erreur");
        erreur(s,false);
    }

    /**
     * Always removes Cancel. With b = true, OK also finishes the whole activity after closing the
     * dialog.
     */
    public void erreur(String s,boolean b) {
        mLog.d("___ erreur");
        cancelCache();
        if (b)
        {
            final Button buttonOk = findViewById(R.id.buttonOk);
            buttonOk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dBox.dismiss();
                    parent.finish();
                }
            });
        }
        setMessage(s);
        show();
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        mLog.d("___ onDetachedFromWindow");
    }

    /**
     * Reuses Cancel as "Efface tout", which opens a separate confirmation dialog.
     */
    public void aPropos() {
        mLog.v("______________ aPropos");
        setMessage("Ce logiciel permet de télécharger les feuilles d'exercices laissées " +
                "par votre professeur à votre disposition.\nTestez-le avec l'utilisateur 'test");
        Button buttonCancel = findViewById(R.id.buttonCancel);
        buttonCancel.setText("Efface tout");
        buttonCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The new DiagBox's constructor already dismisses this one and takes its place as
                // current; the dismiss that follows only closes it again.
                new DiagBox(parent).stockEffaceTout();
                dBox.dismiss();
            }
        });
        show();
    }

    public void stockEffaceTout() {
        mLog.v("______________ stockEffaceTout");
        setMessage("Effacez tous les fichiers?");
        cancelCache();
        Button buttonOk = findViewById(R.id.buttonOk);
        buttonOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dBox.dismiss();
                // With Cancel removed, OK is the only button left, and it triggers the full erase
                // after the dialog closes.
                parent.gFichier.effaceTout(false);
            }
        });
        show();
    }

    public void chargePublication() {
        mLog.v("______________ chargePublication");
        setTitre("Mise à jour");
        setMessage("Souhaitez-vous vérifier la publication de nouvelles feuilles d'exercices par votre professeur?");
        final Button buttonOk = findViewById(R.id.buttonOk);
        buttonOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The stored publication list and the class data are erased before the new list is
                // downloaded.
                parent.gFichier.listePublicationEfface();
                parent.gFichier.effaceClasseConnecte();
                parent.gFichier.listePublicationDownload();
                dBox.dismiss();
            }
        });
        Button buttonCancel = findViewById(R.id.buttonCancel);
        buttonCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dBox.dismiss();
            }
        });
        show();
    }

    public void miseAjour() {
        mLog.v("___ miseAjour");

        setMessage("La connexion internet est disponible, souhaitez-vous mettre à jour vos fichiers?");
        final Button buttonOk = findViewById(R.id.buttonOk);
        buttonOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Fetches "<syririxUrl>/<teacher identifier>/listePublication.txt" into the
                // local publication file; the download starts in the constructor.
                new DownloadSyririx(parent, true, parent.syririxUrl+"/"+ parent.profActuel.getIdentifiant()+"/listePublication.txt",
                        parent.gFichier.getFichierPublication());
                dBox.dismiss();
            }
        });
        show();
    }
}
