/*
 * Loads a tinted drawable through SvgLoader whenever the name or the colour changes. The
 * constructor reads both from attributes, defaulting the colour to black, then renders once; each
 * setter stores its value and renders again.
 */
package com.obvono.common.control;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.obvono.learningtools.geometry.R;

import unnamed.SvgLoader;

/**
 * Shows an SVG file from the app's assets, drawn in one colour.
 */
public class SvgImageView extends AppCompatImageView {
    private String svgName;
    private int svgColor;

    public SvgImageView(Context context) {
        this(context, null);
    }

    public SvgImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Set before the attributes are read, so it serves as the getColor fallback and as the
        // colour for views built in code.
        svgColor = Color.BLACK;
        if (attrs != null) {
            TypedArray values = context.obtainStyledAttributes(attrs, R.styleable.SvgImageView);
            svgColor = values.getColor(R.styleable.SvgImageView_svgColor, svgColor);
            svgName = values.getString(R.styleable.SvgImageView_svgName);
            values.recycle();
        }
        render();
    }

    public void setSvgName(String svgName) {
        this.svgName = svgName;
        render();
    }

    public String getSvgName() {
        return svgName;
    }

    public int getSvgColor() {
        return svgColor;
    }

    public void setSvgColor(int svgColor) {
        this.svgColor = svgColor;
        render();
    }

    private void render() {
        // Without a name nothing is loaded, so a colour set first is kept and applied when a name
        // arrives. Setting the name to null leaves the current drawable showing.
        if (svgName != null) {
            setImageDrawable(SvgLoader.loadSvg(getContext(), svgColor, svgName, 48));
        }
    }
}
