/*
 * Supplies the onboarding carousel pages to a RecyclerView, with one page for each
 * OnBoardingScreen constant. getItemViewType returns the position itself, so onCreateViewHolder
 * can index OnBoardingScreen by viewType, inflate that screen's layout and let the screen build
 * its holder with the shared carousel controller. On bind, a holder that implements one of the
 * contract's page views gets a presenter resolved from Koin's root scope before onBind runs. On
 * recycle, any holder with a presenter is detached from it.
 */
package ca.selviza.turbotaxuniversal.onboarding

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import ca.selviza.turbotaxuniversal.onboarding.OnBoardingContract.BirthdayView
import ca.selviza.turbotaxuniversal.onboarding.OnBoardingContract.DriversLicenceView
import ca.selviza.turbotaxuniversal.onboarding.OnBoardingContract.EmailView
import ca.selviza.turbotaxuniversal.onboarding.OnBoardingContract.FirstNameView
import ca.selviza.turbotaxuniversal.onboarding.OnBoardingContract.LastYearTaxView
import ca.selviza.turbotaxuniversal.onboarding.OnBoardingContract.LifeStyleView
import ca.selviza.turbotaxuniversal.onboarding.OnBoardingContract.PersonalSummaryView
import ca.selviza.turbotaxuniversal.onboarding.OnBoardingContract.ProvinceView
import ca.selviza.turbotaxuniversal.onboarding.OnBoardingContract.TurbiView
import ca.selviza.turbotaxuniversal.onboarding.OnBoardingContract.ViewWithPresenter
import ca.selviza.turbotaxuniversal.onboarding.vh.OnBoardingVH

import org.koin.core.component.KoinComponent
import ca.selviza.turbotaxuniversal.di.rootScope

class OnBoardingAdapter(
    private val carouselController: OnBoardingContract.CarouselController
) : RecyclerView.Adapter<OnBoardingVH>(), KoinComponent {

    /**
     * The page count follows the enum size, so adding an OnBoardingScreen constant adds a page,
     * and positions run from 0 to size minus one.
     */
    override fun getItemCount(): Int = OnBoardingScreen.values().size

    override fun onBindViewHolder(holder: OnBoardingVH, position: Int) {
        // In each branch, Koin's get infers the presenter type from the smart-cast holder's attach
        // parameter, so the root scope needs a binding for every presenter interface listed here;
        // a holder that matches none of these types is bound without a presenter.
        when (holder) {
            is LastYearTaxView -> holder.attach(getKoin().rootScope.get())
            is EmailView -> holder.attach(getKoin().rootScope.get())
            is LifeStyleView -> holder.attach(getKoin().rootScope.get())
            is TurbiView -> holder.attach(getKoin().rootScope.get())
            is FirstNameView -> holder.attach(getKoin().rootScope.get())
            is BirthdayView -> holder.attach(getKoin().rootScope.get())
            is ProvinceView -> holder.attach(getKoin().rootScope.get())
            is DriversLicenceView -> holder.attach(getKoin().rootScope.get())
            is PersonalSummaryView -> holder.attach(getKoin().rootScope.get())
        }
        // This call comes after attach, so a page already has its presenter while it binds.
        holder.onBind()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): OnBoardingVH {
        // viewType equals the adapter position, so viewType 2, for example, selects the third enum
        // constant.
        val screen = OnBoardingScreen.values()[viewType]
        val view = LayoutInflater.from(parent.context).inflate(screen.resId, parent, false)
        return screen.create(view, carouselController)
    }

    override fun onViewRecycled(holder: OnBoardingVH) {
        super.onViewRecycled(holder)
        // Only presenter-backed holders have anything to release; this detach pairs with the
        // attach in onBindViewHolder.
        if (holder is ViewWithPresenter<*>) {
            holder.detach()
        }
    }

    /**
     * Using the position as the view type gives each page its own type, so a holder built for one
     * screen is never reused for another.
     */
    override fun getItemViewType(position: Int): Int = position
}
