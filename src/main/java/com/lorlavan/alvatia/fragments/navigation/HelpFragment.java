/*
 * Inflates the help layout and fills its one TextView with the help_text string array, joined and
 * parsed as HTML so markup inside each item is rendered.
 */
package com.lorlavan.alvatia.fragments.navigation;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorlavan.alvatia.R;

/**
 * Shows the help text, one paragraph per help_text item.
 */
public class HelpFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_help, container, false);
        String[] paragraphs = getResources().getStringArray(R.array.help_text);
        TextView content = (TextView) view.findViewById(R.id.helpContent);
        // Items "A" and "B" become "A<br><br>B", a blank line between paragraphs; an empty array
        // gives empty text.
        content.setText(Html.fromHtml(TextUtils.join("<br><br>", paragraphs)));
        return view;
    }
}
