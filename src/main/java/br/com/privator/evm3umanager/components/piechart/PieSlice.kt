/*
 * Holds one slice's value, the angles PieChart computes, its highlight flag and its fill paint.
 */
package br.com.privator.evm3umanager.components.piechart

import android.graphics.Paint

class PieSlice {
    var value: Float = 0f
    var sweepAngle: Float = 0f
    var startAngle: Float = 0f
    var highlighted: Boolean = false
    val paint: Paint = Paint()
}
