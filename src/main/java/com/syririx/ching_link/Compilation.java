/*
 * Holds one compilation: its number, its position and the list of ExoCompil exercises. The string
 * constructor parses a ';'-separated record whose first field must be "p", followed by the number,
 * the position and then one '-'-separated token per exercise.
 */
package com.syririx.ching_link;

import android.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

class Compilation {

    static String TAG = "class compilation";

    /**
     * Created at declaration so that the parsing constructor can add to it. The three-argument
     * constructor and setExos store the list they receive instead.
     */
    private List<ExoCompil> exos = new ArrayList<ExoCompil>();
    private int numCompilation;
    private int pos;

    public Compilation() {
        numCompilation = -1;
        pos = -1;
        exos = new ArrayList<ExoCompil>();
    }

    public Compilation( int n,int p,List<ExoCompil> e ) {
        numCompilation = n;
        pos = p;
        exos = e;
    }

    // fill compilation from a ';'-separated string
    public Compilation(int p,String r) {
        // This argument is kept only when the record does not start with "p". In that case
        // numCompilation stays 0 and exos stays empty.
        pos=p;
        Log.v(TAG,"Compilation "+r);
        List<String> result = Arrays.asList(r.split(";"));
        int i = 0;
        if (result.get(i).equals("p")) {
            i++;
            numCompilation=Integer.parseInt(result.get(i));
            i++;
            pos=Integer.parseInt(result.get(i));
            i++;
            // Each exercise gets its index counted from 0 and the second '-' field as its status.
            // For example, "p;3;2;x-1;y-0" yields ExoCompil(3,2,0,1) and ExoCompil(3,2,1,0).
            for(int k=i;k<result.size();k++) { // for each exo
                List<String> exo = Arrays.asList(result.get(k).split("-"));
                ExoCompil e = new ExoCompil(numCompilation,pos,k-i,Integer.parseInt(exo.get(1)));
                exos.add(e);
            }
        }
    }

    public int getNumCompilation() {
        return numCompilation;
    }

    public int getPos() {
        return pos;
    }

    public List<ExoCompil> getExos() {
        return exos;
    }

    public ExoCompil getExo(int i) {
        return exos.get(i);
    }

    public void setNumCompilation(int numCompilation) {
        this.numCompilation = numCompilation;
    }

    public void setPos(int pos) {
        this.pos = pos;
    }

    public void setExos(List<ExoCompil> exos) {
        this.exos = exos;
    }

    public boolean isValid() {
        Log.v("COMPILATION"," A FAIRE EEEEEEEEEEEEEEEEEEEEEEE");
        return true;
    }

}
