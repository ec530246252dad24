/*
 * Declares one callback, onBackPressed, for back presses, returning a boolean result.
 */
package com.dorvovex.SoudiSocial.Main_Menu.RelateToFragment_OnBack;

public interface OnBackPressListener {
    boolean onBackPressed();
}
