/*
 * Lists the onboarding pages, each tying a layout resource, a view holder factory, a progress
 * status and an optional analytics event together. OnBoardingTracker looks pages up by index into
 * values(), so the declaration order below decides which event each page position reports.
 */
package ca.selviza.turbotaxuniversal.onboarding

import android.view.View
import ca.selviza.tto.mobile.R
import ca.selviza.turbotaxuniversal.appshell.analytics.KochavaEvent
import ca.selviza.turbotaxuniversal.onboarding.ProgressStatus.DEFAULT
import ca.selviza.turbotaxuniversal.onboarding.ProgressStatus.STOP
import ca.selviza.turbotaxuniversal.onboarding.vh.BirthdayViewHolder
import ca.selviza.turbotaxuniversal.onboarding.vh.DriversLicenceViewHolder
import ca.selviza.turbotaxuniversal.onboarding.vh.FirstNameViewHolder
import ca.selviza.turbotaxuniversal.onboarding.vh.LastYearTaxViewHolder
import ca.selviza.turbotaxuniversal.onboarding.vh.LifeStyleViewHolder
import ca.selviza.turbotaxuniversal.onboarding.vh.OnBoardingVH
import ca.selviza.turbotaxuniversal.onboarding.vh.PersonalSummaryViewHolder
import ca.selviza.turbotaxuniversal.onboarding.vh.ProvinceViewHolder
import ca.selviza.turbotaxuniversal.onboarding.vh.TurbiViewHolder

/**
 * create takes a View and the carousel controller and returns that page's OnBoardingVH, and each
 * entry supplies a view holder constructor reference. trackingEvent may be null, in which case the
 * tracker skips the event, though every entry here sets one.
 */
enum class OnBoardingScreen(
    val resId: Int,
    val create: (View, OnBoardingContract.CarouselController) -> OnBoardingVH,
    val progressStatus: ProgressStatus,
    val trackingEvent: KochavaEvent?
) {

    /**
     * This is position 0 for OnBoardingTracker, and moving or inserting an entry shifts the
     * position every later page reports.
     */
    DRIVERS_LICENCE(
        R.layout.fragment_drivers_licence,
        ::DriversLicenceViewHolder,
        DEFAULT,
        KochavaEvent.ONBOARDING_DRIVERS_LICENCE
    ),
    FIRST_NAME(
        R.layout.fragment_onboarding_input,
        ::FirstNameViewHolder,
        DEFAULT,
        KochavaEvent.ONBOARDING_FIRSTNAME
    ),
    BIRTHDAY(
        R.layout.fragment_birthday,
        ::BirthdayViewHolder,
        DEFAULT,
        KochavaEvent.ONBAORDING_BIRTHDAY
    ),
    PROVINCE(
        R.layout.fragment_province,
        ::ProvinceViewHolder,
        DEFAULT,
        KochavaEvent.ONBAORDING_PROVINCE
    ),
    /**
     * PERSONAL_SUMMARY is the only entry with STOP; all the others use DEFAULT.
     */
    PERSONAL_SUMMARY(
        R.layout.fragment_personal_summary,
        ::PersonalSummaryViewHolder,
        STOP,
        KochavaEvent.ONBOARDING_PERSONAL_SUMMARY
    ),
    LAST_YEAR_TAX(
        R.layout.py_tax_preparation_layout,
        ::LastYearTaxViewHolder,
        DEFAULT,
        KochavaEvent.ONBOARDING_LAST_YEAR_TAX
    ),
    TURBI(
        R.layout.fragment_turbi,
        ::TurbiViewHolder,
        DEFAULT,
        KochavaEvent.ONBOARDING_TURBI_FEELING
    ),
    LIFE_STYLE(
        R.layout.life_event_grid,
        ::LifeStyleViewHolder,
        DEFAULT,
        KochavaEvent.ONBOARDING_FINANCIAL_INFO
    )
}
