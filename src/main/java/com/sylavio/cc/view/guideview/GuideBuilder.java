package com.sylavio.cc.view.guideview;

import android.view.View;

import com.sylavio.cc.view.LayerComponent;

import java.util.ArrayList;
import java.util.List;

/**
 * Collects what a guide shows: the target view it lights up, the dimming, and the components
 * laid beside the target. createGuide() makes the GuideView.
 */
public class GuideBuilder {
    View targetView;
    /**
     * Dimming of everything but the target, 0 (none) to 255 (black).
     */
    int alpha = 150;
    int targetCorner;
    int targetPadding;
    boolean overlayTarget;
    boolean outsideTouchable;
    final List<LayerComponent> components = new ArrayList<LayerComponent>();

    public GuideBuilder setTargetView(View targetView) {
        this.targetView = targetView;
        return this;
    }

    public GuideBuilder setAlpha(int alpha) {
        this.alpha = Math.max(0, Math.min(255, alpha));
        return this;
    }

    /**
     * Corner radius of the lit area, in dp.
     */
    public GuideBuilder setTargetCorner(int corner) {
        this.targetCorner = corner;
        return this;
    }

    /**
     * Room left around the target in the lit area, in dp.
     */
    public GuideBuilder setTargetPadding(int padding) {
        this.targetPadding = padding;
        return this;
    }

    /**
     * true dims the target as well.
     */
    public GuideBuilder setOverlayTarget(boolean overlayTarget) {
        this.overlayTarget = overlayTarget;
        return this;
    }

    /**
     * true lets the tap that closes the guide reach the screen under it.
     */
    public GuideBuilder setOutsideTouchable(boolean touchable) {
        this.outsideTouchable = touchable;
        return this;
    }

    public GuideBuilder addComponent(LayerComponent component) {
        components.add(component);
        return this;
    }

    public GuideView createGuide() {
        return new GuideView(this);
    }
}
