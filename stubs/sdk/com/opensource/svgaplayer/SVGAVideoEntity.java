/*
 * Stand-in for SVGAVideoEntity of SVGAPlayer-Android (com.opensource.svgaplayer), which no reachable
 * registry serves. SVGA is a renderer, so this is a plain stand-in: the parsed animation, which our
 * code only hands from the parser's callback to an SVGADrawable. It keeps the key it was parsed
 * under and the size of the data read.
 */
package com.opensource.svgaplayer;

/**
 * One parsed animation.
 */
public class SVGAVideoEntity {

    final String cacheKey;
    final int dataLength;

    SVGAVideoEntity(String cacheKey, int dataLength) {
        this.cacheKey = cacheKey;
        this.dataLength = dataLength;
    }
}
