/*
 * Maps a tab position to a new fragment instance, with positions 0, 1 and 2 each giving a
 * different screen.
 */
package com.cyrenix.mitest.fragment;

import androidx.fragment.app.Fragment;

/**
 * Fragment 工厂设计模式
 *
 */
public class FragmentFactory {
    public static Fragment create(int position){

        Fragment fr = null;
        switch (position) {
            case 0:
                fr = new NewFragment();
                break;
            case 1:
                fr = new ConversionFragment();
                break;
            case 2:
                fr = new TaxLoanFragment();
                break;
        }

        // Any other position falls through the switch, so null is returned.
        return fr;
    }
}
