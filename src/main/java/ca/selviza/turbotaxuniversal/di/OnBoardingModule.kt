/*
 * Registers the onboarding dependencies with Koin: a new OnBoardingRepo for each request, and one
 * shared presenter, licence parser and province model for the app's lifetime.
 */
package ca.selviza.turbotaxuniversal.di

import android.location.Geocoder
import ca.selviza.turbotaxuniversal.models.ProvinceModel
import ca.selviza.turbotaxuniversal.onboarding.OnBoardingContract
import ca.selviza.turbotaxuniversal.onboarding.OnBoardingPresenter
import ca.selviza.turbotaxuniversal.onboarding.OnBoardingRepo
import ca.selviza.turbotaxuniversal.utils.DriversLicenceParser
import org.koin.android.ext.koin.androidContext
import org.koin.dsl.binds
import org.koin.dsl.module
import java.util.Locale

val onboardingModule = module {

    // A factory builds a new repo on every injection; get() resolves its second argument by type
    // from the Koin graph.
    factory {
        OnBoardingRepo(androidContext().resources, get())
    }

    // The single presenter instance is bound to all eleven contract interfaces, so every
    // onboarding screen injecting any of them gets the same object and its state.
    single {
        OnBoardingPresenter(get(), get(), get(), get(), get())
    }.binds(
        arrayOf(
            OnBoardingContract.Presenter::class,
            OnBoardingContract.LastYearTaxPresenter::class,
            OnBoardingContract.LifeStylePresenter::class,
            OnBoardingContract.TurbiPresenter::class,
            OnBoardingContract.FirstNamePresenter::class,
            OnBoardingContract.EmailPresenter::class,
            OnBoardingContract.DriversLicencePresenter::class,
            OnBoardingContract.BirthdayPresenter::class,
            OnBoardingContract.ProvincePresenter::class,
            OnBoardingContract.PersonalSummaryPresenter::class,
            OnBoardingContract.PersonalSummaryEditPresenter::class
        )
    )

    single {
        // The Geocoder is built with Locale.CANADA, not the device default locale.
        DriversLicenceParser(Geocoder(androidContext(), Locale.CANADA), get())
    }

    single {
        ProvinceModel(androidContext().resources)
    }
}
