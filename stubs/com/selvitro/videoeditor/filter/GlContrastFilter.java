// Stand-in for the maker's video composer, a renderer that no registry serves: it draws no filter.
package com.selvitro.videoeditor.filter;

public class GlContrastFilter extends GlFilter {
    public float contrast;

    public void setContrast(float contrast) {
        this.contrast = contrast;
    }
}
