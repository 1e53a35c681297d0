/*
 * Shows images with Glide: one request loads the source, and each ImageTransform in the list is
 * applied to that request in order. The result then goes into the ImageView.
 */
package ch.epfl.physiqueiepfl.views.supervisors

import android.content.Context
import android.widget.ImageView

import ch.epfl.physiqueiepfl.models.ImageCenterCrop
import ch.epfl.physiqueiepfl.models.ImageCircleCrop
import ch.epfl.physiqueiepfl.models.ImageFadeIn
import ch.epfl.physiqueiepfl.models.ImageFitCenter
import ch.epfl.physiqueiepfl.models.ImagePlaceholder
import ch.epfl.physiqueiepfl.models.ImageTransform

import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.bumptech.glide.request.RequestOptions

interface GlideImageLoadingService : ImageLoadingService {
    override fun <S> display(from: S, view: ImageView, transforms: List<ImageTransform>, ctx: Context) {
        // Inside this scope apply(RequestOptions) is the request builder's member. Its return
        // values are dropped, so the options must land on the builder itself.
        Glide.with(ctx).load(from).apply {
            transforms.forEach { t ->
                when (t) {
                    is ImageCenterCrop -> apply(RequestOptions().centerCrop())
                    is ImageFitCenter -> apply(RequestOptions().fitCenter())
                    is ImageCircleCrop -> apply(RequestOptions().circleCrop())
                    is ImageFadeIn -> transition(DrawableTransitionOptions.withCrossFade())
                    is ImagePlaceholder -> apply(RequestOptions().placeholder(t.placeholder))
                }
            }
        }.into(view)
    }
}
