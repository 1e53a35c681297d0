/*
 * Stand-in for the MathView library view, which no registry serves. TeX rendering is a renderer
 * and is not rebuilt: this view shows the text as it is given.
 */
package io.github.kexanie.library

import android.content.Context
import android.util.AttributeSet
import android.widget.TextView

class MathView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
        TextView(context, attrs)
