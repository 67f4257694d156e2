/*
 * Shows a map marker for one position, first as the bare pin drawable and then, if a picture URL
 * is given, as that pin with the loaded picture drawn inset over it. loadPicture adds the
 * placeholder marker at once and starts a Glide load through CircleTransform into markerTarget.
 * When the bitmap arrives, markerTarget builds the composite icon, removes the placeholder and
 * stores the new marker in the same field. remove() sets cancel, so a picture that arrives after
 * it is dropped. Equality and hash code follow whichever marker is current.
 */
package com.jalvemex.map;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.Target;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.jalvemex.R;
import com.jalvemex.utils.CircleTransform;
import com.jalvemex.utils.Utils;

public class GlideMarker {

    private static final float MARKER_ANCHOR_X = 0.5f;
    /**
     * The icon is centred horizontally and anchored at 91% of its height, so that point of the
     * image sits on latLng.
     */
    private static final float MARKER_ANCHOR_Y = 0.91f;
    private Activity activity;
    private GoogleMap googleMap;
    private LatLng latLng;
    private Marker marker;
    /**
     * Set by remove(), including the remove() inside markerTarget, so this target applies a
     * picture at most once.
     */
    private boolean cancel;

    GlideMarker(Activity activity, GoogleMap googleMap, LatLng position) {
        this.activity = activity;
        this.googleMap = googleMap;
        this.latLng = position;
    }

    /**
     * Glide callback that runs with the circle-cropped picture once loading finishes.
     */
    private Target markerTarget = new SimpleTarget<Bitmap>() {

        @Override
        public void onResourceReady(Bitmap bitmapPicture, GlideAnimation<? super Bitmap> glideAnimation) {
            if (!cancel) {
                Drawable drawableMarker = activity.getResources().getDrawable(R.drawable.marker_picture);
                // The canvas takes the pin drawable's intrinsic size, so the final icon matches
                // the placeholder's dimensions.
                Bitmap bitmap = Bitmap.createBitmap(drawableMarker.getIntrinsicWidth(), drawableMarker.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
                Canvas c = new Canvas(bitmap);
                drawMarker(c, drawableMarker);
                drawPicture(c, bitmapPicture, drawableMarker.getIntrinsicWidth());
                // Drops the placeholder before adding the composite marker. It also sets cancel,
                // so any later delivery to this target is ignored.
                remove();
                marker = googleMap.addMarker(new MarkerOptions()
                                .position(latLng)
                                .icon(BitmapDescriptorFactory.fromBitmap(bitmap))
                                .anchor(MARKER_ANCHOR_X, MARKER_ANCHOR_Y)
                );
            }
        }
    };

    @Override
    public int hashCode() {
        // The hash changes when the picture replaces the placeholder marker, and it is 0 while
        // there is no marker.
        return marker != null ? marker.hashCode() : 0;
    }

    @Override
    public boolean equals(Object o) {
        boolean equal = false;
        if (o instanceof GlideMarker) {
            final Marker otherMarker = ((GlideMarker) o).marker;
            // A GlideMarker with no marker equals nothing, not even itself.
            if (marker != null) {
                equal = marker.equals(otherMarker);
            }
        }
        return equal;
    }

    public void loadPicture(String pictureUrl) {
        // The placeholder is added right away so the position shows while the picture loads, or
        // permanently if there is none.
        marker = googleMap.addMarker(new MarkerOptions()
                        .position(latLng)
                        .icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(activity.getResources(), R.drawable.marker_picture)))
                        .anchor(MARKER_ANCHOR_X, MARKER_ANCHOR_Y)
        );
        // When Utils.isEmpty reports the URL empty, no load starts and the placeholder stays.
        if (!Utils.isEmpty(pictureUrl)) {
            Glide.with(activity)
                 .load(pictureUrl)
                 .asBitmap()
                 .transform(new CircleTransform(activity))
                 .into(markerTarget);
        }
    }

    private void drawMarker(Canvas c, Drawable drawableMarker) {
        drawableMarker.setBounds(0, 0, drawableMarker.getIntrinsicWidth(), drawableMarker.getIntrinsicHeight());
        drawableMarker.draw(c);
    }

    /**
     * Insets the picture by a tenth of the width on each side. For a width of 100: left=top=10 and
     * right=bottom=90, giving an 80×80 square. Only the width is used, so on a taller pin the
     * square sits in the upper part.
     */
    private void drawPicture(Canvas c, Bitmap bitmapPicture, int imageWidth) {
        int left = imageWidth / 10;
        int right = left * 9;
        int top = left;
        int bottom = right;
        Drawable drawablePicture = new BitmapDrawable(Bitmap.createScaledBitmap(bitmapPicture, imageWidth, imageWidth, false));
        drawablePicture.setBounds(left, top, right, bottom);
        drawablePicture.draw(c);
    }

    /**
     * Safe to call before any marker exists. Either way it blocks a pending picture from being
     * drawn.
     */
    public void remove() {
        if (marker != null) {
            marker.remove();
        }
        cancel = true;
    }

    public LatLng getPosition() {
        return latLng;
    }
}
