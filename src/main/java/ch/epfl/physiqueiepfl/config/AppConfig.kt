package ch.epfl.physiqueiepfl.config

/**
 * Global mutable setting that defaults to PHYSICS_I, the only Subject value.
 */
object AppConfig {
    // Set the subject here.
    var subject = Subject.PHYSICS_I
}
