/*
 * Rotates a view in 3D using android.graphics.Camera. initialize keeps the view's centre, and
 * applyTransformation turns the camera by the angle for each frame. It then copies the camera's
 * matrix into the transformation and shifts it so the turn pivots on that centre.
 */
package com.brimetia.live.liveshow.view.animator

import android.graphics.Camera
import android.view.animation.Animation
import android.view.animation.Transformation

/**
 * A 3D turn about the view's centre: the angle runs from fromDegrees to fromDegrees + degrees,
 * about the axis that mode names.
 */
class RotateAnimation(
    private val fromDegrees: Float,
    private val degrees: Float,
    private val mode: Mode
) : Animation() {

    enum class Mode { X, Y, Z }

    private val camera = Camera()
    private var centerX = 0f
    private var centerY = 0f

    override fun initialize(width: Int, height: Int, parentWidth: Int, parentHeight: Int) {
        super.initialize(width, height, parentWidth, parentHeight)
        centerX = width / 2f
        centerY = height / 2f
    }

    override fun applyTransformation(interpolatedTime: Float, t: Transformation) {
        // For example, fromDegrees 0, degrees 90 and interpolatedTime 0.5 give 45.
        val angle = fromDegrees + degrees * interpolatedTime
        val matrix = t.matrix
        // save and restore keep each frame's rotation from adding onto the last one.
        camera.save()
        when (mode) {
            Mode.X -> camera.rotateX(angle)
            Mode.Y -> camera.rotateY(angle)
            Mode.Z -> camera.rotateZ(angle)
        }
        camera.getMatrix(matrix)
        camera.restore()
        // Moving the centre to the origin first and back afterwards makes the turn pivot on the
        // centre instead of the top-left corner.
        matrix.preTranslate(-centerX, -centerY)
        matrix.postTranslate(centerX, centerY)
    }
}
