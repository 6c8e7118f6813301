/*
 * Passes onCreate straight to MusicContentBaseFragment, so pages that extend it get the base
 * class's observer registration.
 */
package com.galsaza.view.pagesmsccontent;

import android.os.Bundle;

public class ContentFragment extends MusicContentBaseFragment {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

}
