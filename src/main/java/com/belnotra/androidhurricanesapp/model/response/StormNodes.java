package com.belnotra.androidhurricanesapp.model.response;

/**
 * One node of a storm tab. The node type is a String ("image" or "text") or, for a map node, a
 * java.util.HashMap whose "map" entry holds the MapNode's values.
 */
public class StormNodes {
    private Object stormNodeType;
    private String stormNodeSrc;
    private String stormNodeText;

    public Object getStormNodeType() {
        return stormNodeType;
    }

    public String getStormNodeSrc() {
        return stormNodeSrc;
    }

    public String getStormNodeText() {
        return stormNodeText;
    }
}
