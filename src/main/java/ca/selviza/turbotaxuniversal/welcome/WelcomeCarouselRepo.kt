/*
 * Supplies the carousel content as two arrays of the same four WelcomeCarouselItem entries. In
 * each item, animId is a raw Lottie resource, and titleId and descId are string resources. The
 * arrays differ only in their first two items: A starts with accuracy then security, and B starts
 * with security then accuracy. Both then end with CRA-certified and AFR. Nothing in this class
 * chooses between the two; each call builds a new array.
 */
package ca.selviza.turbotaxuniversal.welcome

import ca.selviza.tto.mobile.R
import ca.selviza.turbotaxuniversal.models.WelcomeCarouselItem

class WelcomeCarouselRepo {

    /**
     * Order: accuracy, security, CRA-certified, AFR. Index 0 is the first carousel page.
     */
    fun getCarouselItemsA(): Array<WelcomeCarouselItem> {
        return arrayOf(
                WelcomeCarouselItem(
                        animId = R.raw.launch_accuracy,
                        titleId = R.string.launch_accuracy_title,
                        descId = R.string.launch_accuracy_desc
                ),
                WelcomeCarouselItem(
                        animId = R.raw.launch_security,
                        titleId = R.string.launch_security_title,
                        descId = R.string.launch_security_desc
                ),
                WelcomeCarouselItem(
                        animId = R.raw.launch_cra_certified,
                        titleId = R.string.launch_cra_certified_title,
                        descId = R.string.launch_cra_certified_desc
                ),
                WelcomeCarouselItem(
                        animId = R.raw.launch_afr,
                        titleId = R.string.launch_afr_title,
                        descId = R.string.launch_afr_desc
                )
        )
    }

    /**
     * Order: security, accuracy, CRA-certified, AFR. These are the same items as A, with the first
     * two swapped.
     */
    fun getCarouselItemsB(): Array<WelcomeCarouselItem> {
        return arrayOf(
                WelcomeCarouselItem(
                        animId = R.raw.launch_security,
                        titleId = R.string.launch_security_title,
                        descId = R.string.launch_security_desc
                ),
                WelcomeCarouselItem(
                        animId = R.raw.launch_accuracy,
                        titleId = R.string.launch_accuracy_title,
                        descId = R.string.launch_accuracy_desc
                ),
                WelcomeCarouselItem(
                        animId = R.raw.launch_cra_certified,
                        titleId = R.string.launch_cra_certified_title,
                        descId = R.string.launch_cra_certified_desc
                ),
                WelcomeCarouselItem(
                        animId = R.raw.launch_afr,
                        titleId = R.string.launch_afr_title,
                        descId = R.string.launch_afr_desc
                )
        )
    }
}
