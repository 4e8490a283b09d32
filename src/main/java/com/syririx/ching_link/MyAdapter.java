/*
 * Builds the exercise cells of an AdapterView from strings shaped number-number-number-status.
 * Each cell is a new TextView reading "Ex" plus the first number, sized from the activity's
 * sizeFont and coloured by the final number. An entry that does not match yields an empty
 * TextView, and the error dialog appears for the first such entry only during the adapter's
 * lifetime.
 */
package com.syririx.ching_link;

import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class MyAdapter extends BaseAdapter {
    /**
     * Supplies only the item count and getItem; getView reads the activity's exerciceListe at the
     * same position, so that list must be at least as long.
     */
    List<String> liste;
    private final MainActivity parent;
    // The error dialog shows once, not on each layout pass.
    private boolean erreurAffichee = false;
    public MyAdapter(MainActivity parent, List<String> liste) {
        this.parent = parent;
        this.liste = liste;
    }
    @Override
    public int getCount() {
        return(liste.size());
    }
    @Override
    public Object getItem(int position) {
        return(liste.get(position));
    }
    @Override
    public long getItemId(int position) {
        return(position);
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Log.v("rr", "item " + this.parent.exerciceListe.get(position));
        // For "12-3-4-1", group 1 is "12" and group 2 is "1", so the cell reads "Ex 12" on the
        // green background; the anchors make find() require the whole string to match.
        String regex = "^([0-9]+)-[0-9]+-[0-9]+-([0-9]+)$";                    //Le nombre en fin de ligne correspond à l'état d'avance de l'exercice chez l'eleve
        Pattern pattern = Pattern.compile(regex);
        Matcher matcher = pattern.matcher(this.parent.exerciceListe.get(position));
        if (!matcher.find()) {
            if (!erreurAffichee) {
                DiagBox box = new DiagBox(this.parent);
                box.setMessage("Erreur lecture fichier feuille");
                box.show();
            }
            erreurAffichee = true;
            return new TextView(this.parent);
        }
        TextView textView = new TextView(this.parent);
        textView.setText("Ex " + matcher.group(1));
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.parent.sizeFont);
        int margePx = (int)(this.parent.sizeFont * 0.5);
        textView.setPadding(margePx, margePx, margePx, margePx);
        // With sizeFont 43 the cell is 172 by 107 px and the padding 21 px, since each product is
        // truncated.
        textView.setLayoutParams(new AbsListView.LayoutParams((int)(4 * this.parent.sizeFont), (int)(2.5 * this.parent.sizeFont)));
        textView.setGravity(Gravity.CENTER);

        Log.v("rr","eeeeeeee" + matcher.toString() + " " + matcher.group(2));
        int statut = Integer.parseInt(matcher.group(2));//Le dernier nombre de la ligne correspond au statut d'avancement (0,1,2)
        // A status other than 0, 1 or 2 keeps the default background.
        switch (statut) {
            case 2:
                textView.setBackgroundResource(R.drawable.classeconnecte_exercice_gris);
                break;
            case 1:
                textView.setBackground(this.parent.getApplicationContext().getResources().getDrawable(R.drawable.classeconnecte_exercice_vert));
                break;
            case 0:
                textView.setBackgroundResource(R.drawable.classeconnecte_exercice_orange);
                break;
        }
        return(textView);
    }
}
