/*
 * Holds the shared page type that the Alexa page receives as lastState.
 */
package com.galsaza.view.pagesmsccontent.easylink;

public class LinkConstants {
    public static int pageType = 2;
}
