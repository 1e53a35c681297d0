/*
 * Defines how an image from any source type is shown in an ImageView with transforms.
 */
package ch.epfl.physiqueiepfl.views.supervisors

import android.content.Context
import android.widget.ImageView

import ch.epfl.physiqueiepfl.models.ImageTransform

interface ImageLoadingService {
    fun <S> display(from: S, view: ImageView, transforms: List<ImageTransform>, ctx: Context)
}
