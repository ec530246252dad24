/*
 * A support Fragment whose onBackPressed hands itself to a new BackPressImplimentation on every
 * call and returns that object's boolean result.
 */
package com.dorvovex.SoudiSocial.Main_Menu.RelateToFragment_OnBack;

import android.support.v4.app.Fragment;

public class RootFragment extends Fragment implements OnBackPressListener {

    @Override
    public boolean onBackPressed() {
        return new BackPressImplimentation(this).onBackPressed();
    }
}
