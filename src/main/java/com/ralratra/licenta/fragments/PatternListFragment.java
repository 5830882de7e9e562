/*
 * An empty support-library Fragment with no view or behavior of its own.
 */
package com.ralratra.licenta.fragments;

import android.support.v4.app.Fragment;

public class PatternListFragment extends Fragment {
}
