/*
 * Declares the callback that receives the interacting fragment and its request code.
 */
package com.lorlavan.alvatia.fragments.navigation;

import android.support.v4.app.Fragment;

public interface OnFragmentInteractionListener
{
    void onFragmentInteraction(Fragment fragment, int requestCode);
}
