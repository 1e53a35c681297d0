/*
 * Course subjects; ContentManager has an install branch only for PHYSICS_I.
 */
package ch.epfl.physiqueiepfl.config

enum class Subject {
    PHYSICS_I
}
