/*
 * Declares how a listener is registered and how a fragment interaction is reported with a request
 * code.
 */
package com.lorlavan.alvatia.fragments.navigation;

import android.support.v4.app.Fragment;

public interface FragmentInteractionSupport
{
    void setOnFragmentInteractionListener(OnFragmentInteractionListener onFragmentInteractionListener);
    void performInteractionCallback(Fragment fragment, int requestCode);
}
