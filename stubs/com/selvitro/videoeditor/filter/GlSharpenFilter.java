// Stand-in for the maker's video composer, a renderer that no registry serves: it draws no filter.
package com.selvitro.videoeditor.filter;

public class GlSharpenFilter extends GlFilter {
    public float sharpness;

    public void setSharpness(float sharpness) {
        this.sharpness = sharpness;
    }
}
