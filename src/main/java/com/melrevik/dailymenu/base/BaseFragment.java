package com.melrevik.dailymenu.base;

import android.app.Fragment;

/**
 * Common base of the app's fragments, hosted through getFragmentManager().
 */
public class BaseFragment extends Fragment {
}
