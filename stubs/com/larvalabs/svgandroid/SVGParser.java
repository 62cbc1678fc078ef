// Stand-in for com.larvalabs.svgandroid.SVGParser (svg-android, not served in a form with the
// members the app calls): reads an SVG document from a raw resource. Parsing is done by
// com.caverock:androidsvg.
package com.larvalabs.svgandroid;

import android.content.res.Resources;

import com.caverock.androidsvg.SVGParseException;

/**
 * Reads SVG documents into SVG objects.
 */
public class SVGParser {

    /**
     * Parses the SVG file of a raw resource (e.g. R.raw.hurricane_td). A document that cannot be
     * parsed gives a RuntimeException (callers do not catch).
     */
    public static SVG getSVGFromResource(Resources resources, int resId) {
        try {
            return new SVG(com.caverock.androidsvg.SVG.getFromResource(resources, resId));
        } catch (SVGParseException e) {
            throw new RuntimeException("SVG resource " + resId + " could not be parsed", e);
        }
    }
}
