/*
 * Exposes one app-wide shared instance implementing PaperDatabaseService.
 */
package ch.epfl.physiqueiepfl.providers

object Database : PaperDatabaseService
