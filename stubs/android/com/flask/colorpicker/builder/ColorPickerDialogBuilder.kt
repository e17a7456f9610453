// Local replacement of an unserved library (com.github.QuadFlask:colorpicker), written for this
// app: only what its code calls. A small working colour dialog: an AlertDialog listing the initial
// colour and `density` fully saturated hues around the colour wheel as coloured swatches; the
// positive button hands the chosen colour (ARGB) to the ColorPickerClickListener.
package com.flask.colorpicker.builder

import android.content.Context
import android.content.DialogInterface
import android.graphics.Color
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan

import androidx.appcompat.app.AlertDialog

import com.flask.colorpicker.ColorPickerView

class ColorPickerDialogBuilder private constructor(private val context: Context) {

    private var title: String? = null
    private var initialColor = Color.WHITE
    /**
     * wheelType and lightnessSliderOnly are stored here, but build never reads them, so the dialog
     * looks the same for every wheel type. In the library's builder they choose the wheel renderer
     * and whether only a lightness slider is shown.
     */
    private var wheelType = ColorPickerView.WHEEL_TYPE.FLOWER
    private var lightnessSliderOnly = false
    /**
     * In this stub, density sets how many hues the list offers; in the library it sets how densely
     * the colour wheel is drawn.
     */
    private var density = 8
    private var positiveText: CharSequence? = null
    private var positiveListener: ColorPickerClickListener? = null
    private var negativeText: CharSequence? = null
    private var negativeListener: DialogInterface.OnClickListener? = null

    fun setTitle(title: String): ColorPickerDialogBuilder {
        this.title = title
        return this
    }

    fun initialColor(initialColor: Int): ColorPickerDialogBuilder {
        this.initialColor = initialColor
        return this
    }

    fun wheelType(wheelType: ColorPickerView.WHEEL_TYPE): ColorPickerDialogBuilder {
        this.wheelType = wheelType
        return this
    }

    fun lightnessSliderOnly(): ColorPickerDialogBuilder {
        lightnessSliderOnly = true
        return this
    }

    fun density(density: Int): ColorPickerDialogBuilder {
        this.density = density
        return this
    }

    fun setPositiveButton(text: CharSequence, onClickListener: ColorPickerClickListener): ColorPickerDialogBuilder {
        positiveText = text
        positiveListener = onClickListener
        return this
    }

    fun setNegativeButton(text: CharSequence, onClickListener: DialogInterface.OnClickListener): ColorPickerDialogBuilder {
        negativeText = text
        negativeListener = onClickListener
        return this
    }

    fun build(): AlertDialog {
        val colors = palette()
        var selected = 0

        val labels = Array<CharSequence>(colors.size) { i ->
            val label = "\u25A0\u25A0\u25A0  #" + String.format("%06X", 0xFFFFFF and colors[i])
            SpannableString(label).apply {
                setSpan(ForegroundColorSpan(colors[i]), 0, 3, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            }
        }

        val builder = AlertDialog.Builder(context)
            .setSingleChoiceItems(labels, selected) { _, which -> selected = which }
        if (title != null) builder.setTitle(title)
        if (positiveText != null) {
            builder.setPositiveButton(positiveText) { dialog, _ ->
                positiveListener?.onClick(dialog, colors[selected], arrayOf(colors[selected]))
            }
        }
        if (negativeText != null) builder.setNegativeButton(negativeText, negativeListener)
        return builder.create()
    }

    /**
     * The initial colour first, then `density` hues spaced evenly around the wheel.
     */
    private fun palette(): List<Int> {
        val colors = ArrayList<Int>()
        colors.add(initialColor or -0x1000000)
        val count = if (density > 0) density else 1
        for (i in 0 until count) {
            val color = Color.HSVToColor(floatArrayOf(360f * i / count, 1f, 1f))
            if (!colors.contains(color)) colors.add(color)
        }
        return colors
    }

    companion object {
        @JvmStatic
        fun with(context: Context): ColorPickerDialogBuilder = ColorPickerDialogBuilder(context)
    }
}
