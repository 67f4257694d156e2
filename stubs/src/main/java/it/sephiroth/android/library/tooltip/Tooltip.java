// Stand-in for the sephiroth Android tooltip library; not the real library.
package it.sephiroth.android.library.tooltip;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * A small tooltip: a dark box with white text laid over the activity's window, next to an anchor
 * view. It appears after the show delay and closes on a touch (per the close policy) or when the
 * close timeout passes. Arrow, overlay and floating animation are accepted but not drawn.
 */
public final class Tooltip {

    private Tooltip() {
    }

    public static TooltipView make(Context context, Builder builder) {
        return new TooltipView(context, builder);
    }

    /** Which side of the anchor the tooltip appears on. */
    public enum Gravity {
        LEFT, RIGHT, TOP, BOTTOM, CENTER
    }

    /** Whether a touch inside or outside the tooltip closes it, and whether that touch is consumed. */
    public static final class ClosePolicy {
        private boolean insideClose;
        private boolean insideConsume;
        private boolean outsideClose;
        private boolean outsideConsume;

        public ClosePolicy insidePolicy(boolean close, boolean consume) {
            insideClose = close;
            insideConsume = consume;
            return this;
        }

        public ClosePolicy outsidePolicy(boolean close, boolean consume) {
            outsideClose = close;
            outsideConsume = consume;
            return this;
        }
    }

    /** Floating animation settings; accepted and ignored. */
    public static final class AnimationBuilder {
        public static final AnimationBuilder DEFAULT = new AnimationBuilder();

        private AnimationBuilder() {
        }
    }

    public static final class Builder {
        private View anchor;
        private Gravity gravity = Gravity.TOP;
        private ClosePolicy closePolicy = new ClosePolicy();
        private long closeTimeout;
        private long activateDelay;
        private long showDelay;
        private CharSequence text;
        private int maxWidth;

        /** The id only names the tooltip; the stand-in does not use it. */
        public Builder(int id) {
        }

        public Builder anchor(View view, Gravity gravity) {
            this.anchor = view;
            this.gravity = gravity;
            return this;
        }

        /** A timeout of 0 or less means the tooltip stays until touched. */
        public Builder closePolicy(ClosePolicy policy, long timeout) {
            this.closePolicy = policy;
            this.closeTimeout = timeout;
            return this;
        }

        /** Touches within this many ms of appearing are ignored. */
        public Builder activateDelay(long millis) {
            this.activateDelay = millis;
            return this;
        }

        public Builder showDelay(long millis) {
            this.showDelay = millis;
            return this;
        }

        public Builder text(CharSequence text) {
            this.text = text;
            return this;
        }

        /** Maximum width in pixels. */
        public Builder maxWidth(int maxWidth) {
            this.maxWidth = maxWidth;
            return this;
        }

        public Builder withArrow(boolean arrow) {
            return this;
        }

        public Builder withOverlay(boolean overlay) {
            return this;
        }

        public Builder floatingAnimation(AnimationBuilder animation) {
            return this;
        }

        public Builder build() {
            return this;
        }
    }

    public static final class TooltipView {
        private final Activity activity;
        private final Builder builder;
        private final Handler handler = new Handler(Looper.getMainLooper());
        private ViewGroup container;
        private TextView textView;
        private View touchCatcher;
        private long activeFrom;
        private boolean pending;

        private final Runnable showRunnable = new Runnable() {
            @Override
            public void run() {
                pending = false;
                attach();
            }
        };

        private final Runnable hideRunnable = new Runnable() {
            @Override
            public void run() {
                hide();
            }
        };

        private TooltipView(Context context, Builder builder) {
            this.activity = findActivity(context);
            this.builder = builder;
        }

        /** Shows the tooltip after the builder's show delay. */
        public void show() {
            if (pending || isShown()) {
                return;
            }
            pending = true;
            long showAt = SystemClock.uptimeMillis() + Math.max(0, builder.showDelay);
            // Counted from when it is due to appear, however late the looper runs it.
            activeFrom = showAt + Math.max(0, builder.activateDelay);
            handler.postAtTime(showRunnable, showAt);
        }

        /** Removes the tooltip, or cancels it if it has not appeared yet. */
        public void hide() {
            pending = false;
            handler.removeCallbacks(showRunnable);
            handler.removeCallbacks(hideRunnable);
            if (container != null) {
                container.removeView(touchCatcher);
                container.removeView(textView);
            }
            container = null;
            textView = null;
            touchCatcher = null;
        }

        public boolean isShown() {
            return container != null;
        }

        private void attach() {
            if (activity == null || activity.isFinishing() || activity.isDestroyed()
                    || builder.anchor == null) {
                return;
            }
            // The window's decor is a FrameLayout covering the whole window, app bar included.
            View decor = activity.getWindow().getDecorView();
            if (!(decor instanceof FrameLayout)) {
                return;
            }
            container = (ViewGroup) decor;
            float density = activity.getResources().getDisplayMetrics().density;

            textView = new TextView(activity);
            textView.setText(builder.text);
            textView.setTextColor(Color.WHITE);
            textView.setTextSize(14);
            int padding = Math.round(12 * density);
            textView.setPadding(padding, padding, padding, padding);
            GradientDrawable background = new GradientDrawable();
            background.setColor(0xE6333333);
            background.setCornerRadius(4 * density);
            textView.setBackground(background);
            int widthSpec;
            if (builder.maxWidth > 0) {
                textView.setMaxWidth(builder.maxWidth);
                widthSpec = View.MeasureSpec.makeMeasureSpec(builder.maxWidth, View.MeasureSpec.AT_MOST);
            } else {
                widthSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            }
            textView.measure(widthSpec, View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

            touchCatcher = new View(activity);
            touchCatcher.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
            touchCatcher.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return onTouchAnywhere(event);
                }
            });

            container.addView(textView, position(textView.getMeasuredWidth(), textView.getMeasuredHeight()));
            // Added last, so it sees every touch first; unconsumed touches fall through below.
            container.addView(touchCatcher, new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

            if (builder.closeTimeout > 0) {
                handler.postDelayed(hideRunnable, builder.closeTimeout);
            }
        }

        /** Places a box of the given size beside the anchor, kept inside the container. */
        private FrameLayout.LayoutParams position(int width, int height) {
            int[] containerLocation = new int[2];
            int[] anchorLocation = new int[2];
            container.getLocationInWindow(containerLocation);
            builder.anchor.getLocationInWindow(anchorLocation);
            int left = anchorLocation[0] - containerLocation[0];
            int top = anchorLocation[1] - containerLocation[1];
            int right = left + builder.anchor.getWidth();
            int bottom = top + builder.anchor.getHeight();
            int centerX = (left + right) / 2;
            int centerY = (top + bottom) / 2;

            int x;
            int y;
            switch (builder.gravity) {
                case LEFT:
                    x = left - width;
                    y = centerY - height / 2;
                    break;
                case RIGHT:
                    x = right;
                    y = centerY - height / 2;
                    break;
                case BOTTOM:
                    x = centerX - width / 2;
                    y = bottom;
                    break;
                case CENTER:
                    x = centerX - width / 2;
                    y = centerY - height / 2;
                    break;
                case TOP:
                default:
                    x = centerX - width / 2;
                    y = top - height;
                    break;
            }
            if (container.getWidth() > 0) {
                x = Math.min(x, container.getWidth() - width);
            }
            if (container.getHeight() > 0) {
                y = Math.min(y, container.getHeight() - height);
            }
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                    android.view.Gravity.TOP | android.view.Gravity.LEFT);
            params.leftMargin = Math.max(0, x);
            params.topMargin = Math.max(0, y);
            return params;
        }

        private boolean onTouchAnywhere(MotionEvent event) {
            if (event.getActionMasked() != MotionEvent.ACTION_DOWN || textView == null
                    || SystemClock.uptimeMillis() < activeFrom) {
                return false;
            }
            Rect bounds = new Rect();
            textView.getHitRect(bounds);
            boolean inside = bounds.contains((int) event.getX(), (int) event.getY());
            ClosePolicy policy = builder.closePolicy;
            boolean close = inside ? policy.insideClose : policy.outsideClose;
            boolean consume = inside ? policy.insideConsume : policy.outsideConsume;
            if (close) {
                // Removed after this touch has been dispatched, not in the middle of it.
                handler.post(hideRunnable);
            }
            return consume;
        }

        private static Activity findActivity(Context context) {
            while (context instanceof ContextWrapper) {
                if (context instanceof Activity) {
                    return (Activity) context;
                }
                context = ((ContextWrapper) context).getBaseContext();
            }
            return null;
        }
    }
}
