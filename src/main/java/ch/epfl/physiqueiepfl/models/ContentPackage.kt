package ch.epfl.physiqueiepfl.models

/** Container for all content: chapters, sections and exercises. */
data class ContentPackage(
        val chapters: List<Chapter>,
        val sections: List<TheorySection>,
        val exercises: List<Exercise>
)
