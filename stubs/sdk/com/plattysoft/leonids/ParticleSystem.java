// Stand-in for the Leonids particle library (ParticleSystem), which no registry serves: a small working
// replacement. It emits particles of a drawable from an edge of an emitter view for the emitting time, moves them
// with their random speed and the set acceleration (in dp per ms and dp per ms squared), scales, turns and fades
// them out over their time to live, and draws them on a view laid over the given parent until the last one is gone.
package com.plattysoft.leonids;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

public class ParticleSystem {
    private static final long FRAME_MS = 16;

    private final Activity activity;
    private final int maxParticles;
    private final int drawableResId;
    private final long timeToLive;
    private final int parentViewId;
    private final float density;
    private final Random random = new Random();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<Particle> particles = new ArrayList<>();

    private float accelerationX;
    private float accelerationY;
    private float minSpeedX;
    private float maxSpeedX;
    private float minSpeedY;
    private float maxSpeedY;
    private long fadeOutDuration;
    private Interpolator fadeOutInterpolator = new LinearInterpolator();
    private float minScale = 1f;
    private float maxScale = 1f;
    private int minRotation;
    private int maxRotation;

    private Field field;
    private Drawable drawable;
    private Runnable frame;
    private float emitLeft, emitTop, emitRight, emitBottom;
    private long emitStart;
    private int emittingTime;
    private int particlesPerSecond;
    private int emitted;

    private static final class Particle {
        float x0, y0, speedX, speedY, scale, rotation;
        long born;
        float x, y;
        int alpha;
    }

    private final class Field extends View {
        Field(Context context) {
            super(context);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            int halfWidth = drawable.getIntrinsicWidth() > 0 ? drawable.getIntrinsicWidth() / 2 : Math.round(12 * density);
            int halfHeight = drawable.getIntrinsicHeight() > 0 ? drawable.getIntrinsicHeight() / 2 : Math.round(12 * density);
            drawable.setBounds(-halfWidth, -halfHeight, halfWidth, halfHeight);
            for (Particle p : particles) {
                canvas.save();
                canvas.translate(p.x, p.y);
                canvas.rotate(p.rotation);
                canvas.scale(p.scale, p.scale);
                drawable.setAlpha(p.alpha);
                drawable.draw(canvas);
                canvas.restore();
            }
        }
    }

    public ParticleSystem(Activity activity, int maxParticles, int drawableResId, long timeToLive, int parentViewId) {
        this.activity = activity;
        this.maxParticles = maxParticles;
        this.drawableResId = drawableResId;
        this.timeToLive = timeToLive;
        this.parentViewId = parentViewId;
        this.density = activity.getResources().getDisplayMetrics().density;
    }

    /** Acceleration in dp per ms squared, towards the angle in degrees (0 is right, 90 is down). */
    public ParticleSystem setAcceleration(float acceleration, int angle) {
        double radians = Math.toRadians(angle);
        accelerationX = (float) (acceleration * Math.cos(radians)) * density;
        accelerationY = (float) (acceleration * Math.sin(radians)) * density;
        return this;
    }

    /** Speed ranges in dp per ms along x and y. */
    public ParticleSystem setSpeedByComponentsRange(float minX, float maxX, float minY, float maxY) {
        minSpeedX = minX * density;
        maxSpeedX = maxX * density;
        minSpeedY = minY * density;
        maxSpeedY = maxY * density;
        return this;
    }

    public ParticleSystem setFadeOut(long duration) {
        return setFadeOut(duration, new LinearInterpolator());
    }

    public ParticleSystem setFadeOut(long duration, Interpolator interpolator) {
        fadeOutDuration = duration;
        fadeOutInterpolator = interpolator;
        return this;
    }

    public ParticleSystem setScaleRange(float minScale, float maxScale) {
        this.minScale = minScale;
        this.maxScale = maxScale;
        return this;
    }

    public ParticleSystem setInitialRotationRange(int minAngle, int maxAngle) {
        minRotation = minAngle;
        maxRotation = maxAngle;
        return this;
    }

    /** Emits from the edge of the emitter that gravity names (its centre for other gravities). */
    public void emit(View emitter, int gravity, int particlesPerSecond, int emittingTime) {
        cancel();
        ViewGroup parent = activity.findViewById(parentViewId);
        if (emitter == null || parent == null) return;
        drawable = activity.getResources().getDrawable(drawableResId, activity.getTheme()).mutate();
        int[] parentLocation = new int[2];
        int[] emitterLocation = new int[2];
        parent.getLocationInWindow(parentLocation);
        emitter.getLocationInWindow(emitterLocation);
        float left = emitterLocation[0] - parentLocation[0];
        float top = emitterLocation[1] - parentLocation[1];
        float right = left + emitter.getWidth();
        float bottom = top + emitter.getHeight();
        float centerX = (left + right) / 2;
        float centerY = (top + bottom) / 2;
        emitLeft = emitRight = centerX;
        emitTop = emitBottom = centerY;
        int vertical = gravity & Gravity.VERTICAL_GRAVITY_MASK;
        int horizontal = gravity & Gravity.HORIZONTAL_GRAVITY_MASK;
        // Here a vertical side wins over a horizontal one, so TOP|LEFT emits along the whole top
        // edge; Leonids emits from that corner point instead. For gravity with no side, such as
        // NO_GRAVITY, the centre is used here, where Leonids spreads particles over the whole
        // emitter.
        if (vertical == Gravity.TOP || vertical == Gravity.BOTTOM) {
            emitLeft = left;
            emitRight = right;
            emitTop = emitBottom = vertical == Gravity.TOP ? top : bottom;
        } else if (horizontal == Gravity.LEFT || horizontal == Gravity.RIGHT) {
            emitTop = top;
            emitBottom = bottom;
            emitLeft = emitRight = horizontal == Gravity.LEFT ? left : right;
        }
        this.particlesPerSecond = particlesPerSecond;
        this.emittingTime = emittingTime;
        emitted = 0;
        emitStart = SystemClock.uptimeMillis();
        field = new Field(activity);
        parent.addView(field, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        frame = new Runnable() {
            @Override
            public void run() {
                if (frame != this) return;
                if (step(SystemClock.uptimeMillis())) {
                    handler.postDelayed(this, FRAME_MS);
                } else {
                    cancel();
                }
            }
        };
        handler.post(frame);
    }

    /** Stops emitting and removes every particle at once. */
    public void cancel() {
        if (frame != null) handler.removeCallbacks(frame);
        frame = null;
        particles.clear();
        if (field != null && field.getParent() instanceof ViewGroup) {
            ((ViewGroup) field.getParent()).removeView(field);
        }
        field = null;
    }

    /** Moves the system on to the given time; false once emitting is over and no particle is left. */
    private boolean step(long now) {
        long elapsed = now - emitStart;
        boolean emitting = elapsed < emittingTime;
        if (emitting) {
            int due = (int) (particlesPerSecond * elapsed / 1000) + 1;
            while (emitted < due && particles.size() < maxParticles) {
                particles.add(newParticle(now));
                emitted++;
            }
            emitted = Math.max(emitted, due);
        }
        Iterator<Particle> iterator = particles.iterator();
        while (iterator.hasNext()) {
            Particle p = iterator.next();
            long age = now - p.born;
            if (age >= timeToLive) {
                iterator.remove();
                continue;
            }
            p.x = p.x0 + p.speedX * age + accelerationX * age * age / 2;
            p.y = p.y0 + p.speedY * age + accelerationY * age * age / 2;
            long fadeStart = timeToLive - fadeOutDuration;
            if (fadeOutDuration > 0 && age > fadeStart) {
                float fraction = fadeOutInterpolator.getInterpolation((age - fadeStart) / (float) fadeOutDuration);
                p.alpha = Math.max(0, Math.round(255 * (1 - fraction)));
            } else {
                p.alpha = 255;
            }
        }
        if (field != null) field.invalidate();
        return emitting || !particles.isEmpty();
    }

    private Particle newParticle(long now) {
        Particle p = new Particle();
        p.x0 = p.x = between(emitLeft, emitRight);
        p.y0 = p.y = between(emitTop, emitBottom);
        p.speedX = between(minSpeedX, maxSpeedX);
        p.speedY = between(minSpeedY, maxSpeedY);
        p.scale = between(minScale, maxScale);
        p.rotation = between(minRotation, maxRotation);
        p.alpha = 255;
        p.born = now;
        return p;
    }

    private float between(float a, float b) {
        return a + random.nextFloat() * (b - a);
    }
}
