// Stand-in for the maker's video composer, a renderer that no registry serves: it draws no filter.
package com.selvitro.videoeditor.filter;

public class GlGammaFilter extends GlFilter {
    public float gamma;

    public void setGamma(float gamma) {
        this.gamma = gamma;
    }
}
