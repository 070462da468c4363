/*
 * Shows the last tutorial page, a layout with a start button, as a page inside a ViewPager. A host
 * injects a FragmentInteractionSupport through setFragmentInteractionSupport. Pressing the start
 * button reports this fragment to it with GETSTART_TUTE_6_REQUEST_CODE. animateOverScroll briefly
 * enlarges the button's container, and optional arguments supply the previousView and nextView
 * strings in onCreate.
 */
package com.lorlavan.alvatia.fragments.tutorial;

import android.annotation.TargetApi;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageButton;

import com.lorlavan.alvatia.R;
import com.lorlavan.alvatia.fragments.navigation.FragmentInteractionSupport;

/**
 * A simple {@link Fragment} subclass.
 * Activities that contain this fragment must implement the
 * {@link Tutorial6.OnFragmentInteractionListener} interface
 * to handle interaction events.
 *
 */
public class Tutorial6 extends Fragment {
    private static final String ARG_PARAM1 = "previousView";
    private static final String ARG_PARAM2 = "nextView";

    private String previousView;
    private ImageButton startButton = null;
    private String nextView;
    /**
     * Request code 1001 passed to performInteractionCallback on a start press; because it is
     * static and not final, any assignment changes it for every instance.
     */
    public static int GETSTART_TUTE_6_REQUEST_CODE = 1001;


    /**
     * Null until setFragmentInteractionSupport is called; while it is null, start presses have no
     * effect.
     */
    FragmentInteractionSupport fragmentInteractionSupport = null;


    private OnFragmentInteractionListener mListener;

    public Tutorial6() {
        // Required empty public constructor
    }

    public void setFragmentInteractionSupport(FragmentInteractionSupport fragmentInteractionSupport) {
        this.fragmentInteractionSupport = fragmentInteractionSupport;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, both fields stay null.
        if (getArguments() != null) {
            previousView = getArguments().getString(ARG_PARAM1);
            nextView = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment__tutorial6, container, false);
        // Replaces the layout params set during inflation with MATCH_PARENT in both directions.
        v.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return v;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The layout must contain R.id.startButton, or setOnClickListener throws
        // NullPointerException.
        startButton = (ImageButton) view.findViewById(R.id.startButton);
        startButton.setOnClickListener(clickListener);
    }

    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The fragment's root view must be a direct child of a ViewPager; otherwise this cast
            // throws ClassCastException.
            ViewPager pager = (ViewPager) getView().getParent();
            int currentItem = pager.getCurrentItem();
            if (v.getId() == R.id.startButton)
            {
                int nextItem = currentItem + 1;
                if (fragmentInteractionSupport != null) {
                    fragmentInteractionSupport.performInteractionCallback(Tutorial6.this, GETSTART_TUTE_6_REQUEST_CODE);
                }
            }

        }
    };


    /**
     * Works only after onViewCreated has assigned startButton; before that, animateStartButton
     * throws NullPointerException.
     */
    public void animateOverScroll() {
        animateStartButton();
    }


    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    private void animateStartButton() {
        // Scales the button's parent from 1.0 to 1.3 on both axes about its own centre (pivot 0.5
        // relative to itself) over 125 ms; fillAfter keeps its default of false, so the view
        // returns to normal size when the animation ends.
        ScaleAnimation grow = new ScaleAnimation(1.0F, 1.3F, 1.0F, 1.3F, Animation.RELATIVE_TO_SELF, 0.5F, Animation.RELATIVE_TO_SELF, 0.5F);
        grow.setDuration(125L);
        ((View) startButton.getParent()).startAnimation(grow);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }


    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

}
