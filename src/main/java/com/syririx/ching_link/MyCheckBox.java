/*
 * Draws a check box whose box is one of two bitmaps, button_true when checked and button_false
 * otherwise, each scaled to size by size pixels.
 */
package com.syririx.ching_link;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.Log;
import android.view.Gravity;
import android.widget.CheckBox;

class MyCheckBox extends CheckBox {
    //Custom bouton radio
    final String TAG = "MyCheckBox";
    MainActivity parent;
    Bitmap bmpCheck;
    Bitmap bmpUncheck;
    /**
     * size sets both width and height, so non-square source images are stretched; scaling passes
     * false for filtering, giving hard pixel edges.
     */
    public MyCheckBox(MainActivity parent, int size) {
        super(parent);
        Log.v(TAG, "_____ MyCheckBoxA");
        this.parent = parent;
        Log.v(TAG, "_____ MyCheckBoxC");
        // Clears the default box first; the state list set at the end replaces it.
        setButtonDrawable(android.R.color.transparent);
        bmpCheck = BitmapFactory.decodeResource(parent.getResources(), R.drawable.button_true);
        bmpCheck = Bitmap.createScaledBitmap(bmpCheck, size, size, false);
        bmpUncheck = BitmapFactory.decodeResource(parent.getResources(), R.drawable.button_false);
        bmpUncheck = Bitmap.createScaledBitmap(bmpUncheck, size, size, false);
        BitmapDrawable dCheck = new BitmapDrawable(getResources(), bmpCheck);
        BitmapDrawable dUncheck = new BitmapDrawable(getResources(), bmpUncheck);
        dUncheck.setGravity(Gravity.LEFT);
        
        LayerDrawable ldCheck = new LayerDrawable(new Drawable[]{dCheck});
        LayerDrawable ldUncheck = new LayerDrawable(new Drawable[]{dUncheck});

        StateListDrawable stateButtonDrawable = new StateListDrawable();
        // StateListDrawable takes the first matching state, and the negated attribute matches when
        // not checked, so exactly one of the two images applies.
        stateButtonDrawable.addState(new int[]{android.R.attr.state_checked}, ldCheck);
        stateButtonDrawable.addState(new int[]{-android.R.attr.state_checked}, ldUncheck);
        setButtonDrawable(stateButtonDrawable);
    }
}
