// Local replacement of an unserved library (com.github.QuadFlask:colorpicker), written for this
// app: only what its code calls. See builder/ColorPickerDialogBuilder.kt.
package com.flask.colorpicker

class ColorPickerView private constructor() {

    enum class WHEEL_TYPE {
        FLOWER, CIRCLE
    }
}
