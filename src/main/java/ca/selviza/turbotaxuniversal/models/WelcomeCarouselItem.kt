/*
 * Groups the three integer ids of one welcome carousel item.
 */
package ca.selviza.turbotaxuniversal.models

data class WelcomeCarouselItem(val animId: Int, val titleId: Int, val descId: Int)
