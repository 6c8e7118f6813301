/*
 * Search page of the Deezer section: it takes the typed text, builds the results address from the
 * shared searchEntry and opens a DeezerSearchFragment titled with the query. The button and the
 * keyboard's search action both call search, which does nothing for blank text and shows a toast
 * when no search address is known.
 */
package com.galsaza.view.pagesmsccontent.deezer;

import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.galsaza.app.WAApplication;
import com.galsaza.jam.R;
import com.galsaza.model.deezer.DeezerEntry;
import com.galsaza.utils.StringUtils;
import com.galsaza.view.pagesmsccontent.FragmentHelper;

/**
 * Deezer search: the text typed is sent to the search entry of the main menu and the results
 * open in DeezerSearchFragment.
 */
public class DeezerMoreFragment extends DeezerBaseFragment {
    /** Search entry of the main menu, set when the main page loads. */
    public static DeezerEntry searchEntry = null;

    private EditText input;

    /** Address of the results for a query, e.g. ".../search" and "a b" give ".../search?q=a%20b". */
    static String searchUrl(String base, String query) {
        // A base that already has a query string is extended with &: ".../search?x=1" and "a" give
        // ".../search?x=1&q=a". Uri.encode percent-encodes spaces and reserved characters.
        return base + (base.contains("?") ? "&" : "?") + "q=" + Uri.encode(query);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated once and kept, so the typed text survives a return from the results page.
        if (contentView == null) {
            contentView = inflater.inflate(R.layout.deezer_search_input, null);
            initView();
            bindListeners();
            onViewsReady();
        }
        return contentView;
    }

    @Override
    public void initView() {
        ((TextView) contentView.findViewById(R.id.vtitle)).setText(resources.getString(R.string.Search));
        input = (EditText) contentView.findViewById(R.id.deezer_search_input);
    }

    @Override
    public void bindListeners() {
        contentView.findViewById(R.id.vback).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentHelper.popBackStack(getActivity());
            }
        });
        contentView.findViewById(R.id.deezer_search_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                search();
            }
        });
        input.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the keyboard's search action is consumed; other actions return false and
                // get the default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    search();
                    return true;
                }
                return false;
            }
        });
    }

    private void search() {
        // The text is trimmed, so input of only spaces counts as blank and is ignored.
        String query = input.getText().toString().trim();
        if (query.length() == 0) return;
        // searchEntry is static and shared by all instances; if it is unset, or has neither url
        // nor link, no results address can be built.
        if (searchEntry == null || StringUtils.isEmpty(AlbumsFragment.addressOf(searchEntry))) {
            WAApplication.instance.showToast(getActivity(), true, resources.getString(R.string.unable_to_complete_this_operation));
            return;
        }
        // The results page gets a fresh entry holding only the query as its title and the results
        // address as its url.
        DeezerEntry results = new DeezerEntry();
        results.title = query;
        results.url = searchUrl(AlbumsFragment.addressOf(searchEntry), query);
        DeezerSearchFragment fragment = new DeezerSearchFragment();
        // The header title is upper-cased: "queen" becomes "QUEEN".
        fragment.setTitle(query.toUpperCase());
        fragment.setEntry(results);
        replaceFragment(getActivity(), R.id.vfrag, fragment, true);
    }

    @Override
    public void onViewsReady() {
        contentView.setBackgroundColor(Color.parseColor("#ffffffff"));
    }
}
