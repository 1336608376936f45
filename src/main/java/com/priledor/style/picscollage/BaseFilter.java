package com.priledor.style.picscollage;

/**
 * The plain first pass of a filter group: copies the input frame into the group's own texture,
 * so the passes after it (and a second texture taken from the input) never draw into the frame
 * they read.
 */
public class BaseFilter extends GlFilter {
}
