/*
 * Abstract base with no members; every Image transform class here extends it.
 */
package ch.epfl.physiqueiepfl.models

abstract class ImageTransform
