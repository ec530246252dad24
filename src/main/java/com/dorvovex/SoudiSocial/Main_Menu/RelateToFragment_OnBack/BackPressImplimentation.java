package com.dorvovex.SoudiSocial.Main_Menu.RelateToFragment_OnBack;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import java.util.List;

/**
 * Back handling of a fragment's own child pages: the top child gets the press first, and is
 * popped if it does not take it.
 */
public class BackPressImplimentation implements OnBackPressListener {

    private final Fragment parentFragment;

    public BackPressImplimentation(Fragment parentFragment) {
        this.parentFragment = parentFragment;
    }

    @Override
    public boolean onBackPressed() {
        FragmentManager childFragmentManager = parentFragment.getChildFragmentManager();
        if (childFragmentManager.getBackStackEntryCount() == 0) {
            return false;
        }
        List<Fragment> children = childFragmentManager.getFragments();
        Fragment top = children.get(children.size() - 1);
        if (!(top instanceof OnBackPressListener) || !((OnBackPressListener) top).onBackPressed()) {
            childFragmentManager.popBackStack();
        }
        return true;
    }
}
