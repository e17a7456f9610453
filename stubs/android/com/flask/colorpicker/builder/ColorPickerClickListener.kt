// Local replacement of an unserved library (com.github.QuadFlask:colorpicker), written for this
// app: only what its code calls. See ColorPickerDialogBuilder.kt.
package com.flask.colorpicker.builder

import android.content.DialogInterface

fun interface ColorPickerClickListener {
    fun onClick(d: DialogInterface, lastSelectedColor: Int, allColors: Array<Int>)
}
