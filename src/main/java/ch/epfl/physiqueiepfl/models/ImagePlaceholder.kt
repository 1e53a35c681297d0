/*
 * ImageTransform carrying a single Int placeholder value fixed at construction.
 */
package ch.epfl.physiqueiepfl.models

class ImagePlaceholder(val placeholder: Int): ImageTransform()
