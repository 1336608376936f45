package com.priledor.style.picscollage;

import java.util.ArrayList;
import java.util.List;

/**
 * Filters run one after another: each gets the frame the one before it gave.
 */
public class FilterGroup implements ImageFilter2 {
    protected final List<ImageFilter2> filters = new ArrayList<>();

    public FilterGroup() {
    }

    /**
     * Starts with the given filters, in order; null starts empty.
     */
    public FilterGroup(List<ImageFilter2> filters) {
        if (filters != null) {
            this.filters.addAll(filters);
        }
    }

    public void addFilter(ImageFilter2 filter) {
        filters.add(filter);
    }

    @Override
    public RenderPipeline.RenderFrame render(RenderPipeline.RenderFrame renderFrame) {
        RenderPipeline.RenderFrame frame = renderFrame;
        for (ImageFilter2 filter : filters) {
            frame = filter.render(frame);
        }
        return frame;
    }

    @Override
    public void destroy() {
        for (ImageFilter2 filter : filters) {
            filter.destroy();
        }
    }
}
