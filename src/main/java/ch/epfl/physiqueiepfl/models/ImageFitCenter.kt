/*
 * ImageTransform subclass without fields or methods of its own.
 */
package ch.epfl.physiqueiepfl.models

class ImageFitCenter : ImageTransform()
