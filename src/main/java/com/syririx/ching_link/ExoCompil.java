/*
 * Stores one exercise of a compilation: the compilation number, the position, the exercise index
 * and the status, as Compilation's parser passes them.
 */
package com.syririx.ching_link;

import android.util.Log;

class ExoCompil {

    int feuille;
    int feuillePosition;
    int position;
    int statut;

    public ExoCompil( int f, int fp, int p, int s ){
        Log.v("ddddddddddd",""+f+" "+p+" "+s);
        feuille=f;
        feuillePosition=fp;
        position=p;
        statut=s;
    }
}
