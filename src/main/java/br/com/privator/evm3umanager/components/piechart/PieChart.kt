/*
 * Draws a pie chart with a hole in its centre, beneath the ImageView's own drawable. setaDados
 * stores the slices, and computeAngles turns their values into start and sweep angles before
 * redrawing. onSizeChanged fits two square rects to the smaller side. onDraw paints the slices
 * into a fresh bitmap, then tints a centre disc with alphaColor and clears a smaller hole before
 * copying the bitmap to the screen.
 */
package br.com.privator.evm3umanager.components.piechart

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.RectF
import android.util.AttributeSet
import android.widget.ImageView

class PieChart @JvmOverloads constructor(context: Context,
                                         attrs: AttributeSet? = null) : ImageView(context, attrs) {

    private lateinit var tempBitmap: Bitmap
    var alphaColor: Int = 0

    private val bitmapPaint: Paint = Paint()
    private val overlayPaint: Paint = Paint()
    private val clearPaint: Paint = Paint()

    private var borderRect: RectF = RectF()
    private var fullRect: RectF = RectF()
    private var tempCanvas: Canvas = Canvas()

    private var slices: List<PieSlice> = ArrayList()
    /**
     * Border width in pixels, halved with integer division to inset borderRect; it is read only
     * when updateRects runs on a size change.
     */
    var tamanhoBorda: Int = 50
    /**
     * These two are fractions of half the chart side, used as the radii of the tinted disc and of
     * the cleared hole.
     */
    var mRadioExterno: Float = 0.3f
    var mRadioInterno: Float = 0.2f

    init {
        initPaints()
    }

    private fun drawSlices(canvas: Canvas) {
        for (slice in slices) {
            if (slice.highlighted)
                // Highlighted slices use the rect that is not inset, so they stand out by half the
                // border on every side.
                canvas.drawArc(fullRect, slice.startAngle, slice.sweepAngle, true, slice.paint)
            else
                canvas.drawArc(borderRect, slice.startAngle, slice.sweepAngle, true, slice.paint)
        }
    }

    private fun updateRects() {
        val halfSize = (tamanhoBorda / 2).toFloat()
        val mHeight: Float
        val mWidth: Float
        // The chart is a square on the smaller side, anchored top-left: 400x300 with border 50
        // gives borderRect 25..275 and fullRect 0..300.
        if (width < height) {
            mWidth = width.toFloat()
            mHeight = width.toFloat()
        } else {
            mWidth = height.toFloat()
            mHeight = height.toFloat()
        }
        borderRect = RectF(0f + halfSize, 0f + halfSize, mWidth - halfSize, mHeight - halfSize)
        fullRect = RectF(0f, 0f, mWidth, mHeight)
    }

    private fun sumValues(): Float {
        var sum = 0f
        for (slice in slices)
            sum += slice.value
        return sum
    }

    fun initPaints() {
        this.bitmapPaint.isAntiAlias = true
        this.bitmapPaint.isDither = true
        this.bitmapPaint.style = Paint.Style.FILL

        this.overlayPaint.isAntiAlias = true
        this.overlayPaint.isDither = true
        this.overlayPaint.style = Paint.Style.FILL

        this.clearPaint.isAntiAlias = true
        this.clearPaint.isDither = true
        this.clearPaint.style = Paint.Style.FILL
    }

    override fun onDraw(canvas: Canvas) {
        if (slices.isNotEmpty()) {
            if (width > 0 && height > 0) {
                tempBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
                tempCanvas = Canvas(tempBitmap)

                drawSlices(tempCanvas)

                drawHole(tempCanvas)

                canvas.drawBitmap(tempBitmap, 0f, 0f, bitmapPaint)
            }
        }

        // This is called after the chart is drawn, so the ImageView's drawable is painted over the
        // pie.
        super.onDraw(canvas)
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        updateRects()
    }

    fun setaDados(dados: List<PieSlice>) {
        this.slices = dados
        computeAngles()
        invalidate()
    }

    fun computeAngles() {
        val total = sumValues()
        var lastAngle = 0f

        for (slice in slices) {
            slice.startAngle = lastAngle
            // Values 1 and 3 give a total of 4, so the sweeps are 90 and 270 degrees, starting at
            // 0 and 90.
            slice.sweepAngle = (360 * (slice.value / total))
            lastAngle += slice.sweepAngle
        }
    }

    private fun drawHole(canvas: Canvas) {

        // borderRect.centerX() is half the chart side: a 300 px chart gives radii 150 * 0.3 = 45
        // and 150 * 0.2 = 30.
        val externalRadius = (borderRect.centerX() * mRadioExterno)
        val internalRadius = (borderRect.centerX() * mRadioInterno)

        overlayPaint.xfermode = PorterDuffXfermode(PorterDuff.Mode.OVERLAY)
        overlayPaint.color = alphaColor
        canvas.drawCircle(borderRect.centerX(), borderRect.centerY(), externalRadius, overlayPaint)

        // CLEAR zeroes every pixel under the inner circle, cutting a transparent hole through both
        // slices and tint.
        clearPaint.xfermode = PorterDuffXfermode(PorterDuff.Mode.CLEAR)
        canvas.drawCircle(borderRect.centerX(), borderRect.centerY(), internalRadius, clearPaint)
    }
}
