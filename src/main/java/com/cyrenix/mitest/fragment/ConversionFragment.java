package com.cyrenix.mitest.fragment;

import androidx.fragment.app.Fragment;

/**
 * 换算
 */
public class ConversionFragment extends Fragment {
}
