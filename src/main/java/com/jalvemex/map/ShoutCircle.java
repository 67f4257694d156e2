/*
 * Draws a shout's area as two map circles: a translucent filled disc, and a ring that an endless
 * animator grows from zero to the full radius while fading it out every two seconds. draw adds
 * both circles and starts the pulse, and remove cancels and removes them. updateLocation redraws
 * from scratch, while updateRadius resizes in place and restarts the pulse. draw must run before
 * updateRadius, which uses the circles and animator it creates.
 */
package com.jalvemex.map;

import android.animation.IntEvaluator;
import android.animation.ValueAnimator;
import android.view.animation.AccelerateDecelerateInterpolator;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.jalvemex.utils.Utils;

public class ShoutCircle {

    /**
     * Alpha factors passed with color to Utils.adjustAlpha: one for the fill and one for the
     * ring's starting stroke.
     */
    private static float FILL_ALPHA = 0.2f;
    private static float STROKE_ALPHA = 0.5f;
    private int color;
    private double radius;
    private Circle fill;
    private Circle pulse;
    private LatLng latLng;
    private GoogleMap map;
    private ValueAnimator animation;

    public ShoutCircle(LatLng latLng, double radius, int color, GoogleMap map) {
        this.latLng = latLng;
        this.radius = radius;
        this.color = color;
        this.map = map;
    }

    public void draw() {
        fill = map.addCircle(getFillCircle());
        pulse = map.addCircle(getStrokeCircle());
        animation = animateCircle(pulse);
    }

    public void remove() {
        if (animation != null) {
            animation.cancel();
        }
        if (fill != null) {
            fill.remove();
        }
        if (pulse != null) {
            pulse.remove();
        }
    }

    /**
     * The circles are rebuilt at the new centre rather than moved.
     */
    public void updateLocation(LatLng latLng) {
        this.latLng = latLng;
        remove();
        draw();
    }

    /**
     * The animator captured the old radius, so it is cancelled and a new one is started from the
     * resized ring.
     */
    public void updateRadius(Integer radius) {
        this.radius = radius;
        animation.cancel();
        fill.setRadius(radius);
        pulse.setRadius(radius);
        animation = animateCircle(pulse);
    }

    private CircleOptions getFillCircle() {
        return new CircleOptions()
                .center(latLng)
                .radius(radius)
                .fillColor(Utils.adjustAlpha(color, FILL_ALPHA))
                .strokeWidth(0);
    }

    private CircleOptions getStrokeCircle() {
        return new CircleOptions()
                .center(latLng)
                .radius(radius)
                .strokeColor(Utils.adjustAlpha(color, STROKE_ALPHA))
                .strokeWidth(3);
    }

    /**
     * The radius is read once here, so the pulse keeps growing to this value until a new animator
     * replaces this one.
     */
    private ValueAnimator animateCircle(final Circle circle) {
        final double radius = circle.getRadius();
        final ValueAnimator animator = new ValueAnimator();
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setRepeatMode(ValueAnimator.RESTART);
        animator.setIntValues(0, 100);
        animator.setDuration(2000);
        animator.setEvaluator(new IntEvaluator());
        animator.setInterpolator(new AccelerateDecelerateInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                // The listener uses the interpolated fraction rather than the 0–100 int value. At
                // fraction 0.5 the ring has half the radius and stroke alpha 0.25 (0.5 × 0.5).
                float animatedFraction = valueAnimator.getAnimatedFraction();
                circle.setRadius(animatedFraction * radius);
                circle.setStrokeColor(Utils.adjustAlpha(color, STROKE_ALPHA * (1 - animatedFraction)));
            }
        });
        animator.start();
        return animator;
    }

    public double getRadius() {
        return radius;
    }

    public LatLng getLatLng() {
        return latLng;
    }
}
