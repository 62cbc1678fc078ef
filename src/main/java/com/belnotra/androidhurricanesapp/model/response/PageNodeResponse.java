package com.belnotra.androidhurricanesapp.model.response;

import java.util.ArrayList;
import java.util.List;

/**
 * One node of a page tab. The node type is a String ("image" or "text") or, for a map node, a
 * java.util.HashMap whose "map" entry holds the MapNode's values. Each loop image is a list whose
 * index 1 is the image URL.
 */
public class PageNodeResponse {
    private Object nodeType;
    private String nodeSrc;
    private String nodeText;
    private List<List<String>> loopImages = new ArrayList<>();

    public Object getNodeType() {
        return nodeType;
    }

    public String getNodeSrc() {
        return nodeSrc;
    }

    public String getNodeText() {
        return nodeText;
    }

    public List<List<String>> getLoopImages() {
        return loopImages;
    }
}
