// Stand-in for com.larvalabs.svgandroid.SVG (svg-android, not served in a form with the members the
// app calls): a parsed SVG document that draws itself into a PictureDrawable. Parsing and drawing
// are done by com.caverock:androidsvg.
package com.larvalabs.svgandroid;

import android.graphics.drawable.PictureDrawable;

/**
 * A parsed SVG image, made by SVGParser.
 */
public class SVG {

    private final com.caverock.androidsvg.SVG mDocument;

    SVG(com.caverock.androidsvg.SVG document) {
        mDocument = document;
    }

    /**
     * A new drawable of the image at the document's own size (its width and height attributes).
     */
    public PictureDrawable createPictureDrawable() {
        return new PictureDrawable(mDocument.renderToPicture());
    }
}
