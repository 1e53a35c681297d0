/*
 * Shared image loader that displays images through the Glide implementation.
 */
package ch.epfl.physiqueiepfl.views.supervisors

object ImageLoader : GlideImageLoadingService
