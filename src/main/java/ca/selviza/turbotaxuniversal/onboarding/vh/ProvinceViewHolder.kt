/*
 * Lets the user pick a province from a popup list on an onboarding page, stores the choice through
 * the presenter and shows that province's welcome message. attach builds the popup from the
 * presenter's province list and wires its item clicks and dismissal. A tap on the province field
 * opens the popup. onShow restores the stored province and its message. validateData passes only
 * once the field holds text, and detach drops the popup so a later attach must rebuild it.
 */
package ca.selviza.turbotaxuniversal.onboarding.vh

import android.view.View
import android.widget.AdapterView
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.ListPopupWindow

import ca.selviza.turbotax.mobile.R
import ca.selviza.turbotaxuniversal.appshell.analytics.KochavaEvent
import ca.selviza.turbotaxuniversal.appshell.analytics.SegmentEvent
import ca.selviza.turbotaxuniversal.appshell.widgets.TTUTextView
import ca.selviza.turbotaxuniversal.models.Province
import ca.selviza.turbotaxuniversal.onboarding.OnBoardingContract
import ca.selviza.turbotaxuniversal.ui.ProvinceListFactory

class ProvinceViewHolder(root: View, carouselController: OnBoardingContract.CarouselController) : OnBoardingVHWithPresenter<OnBoardingContract.ProvincePresenter>(root, carouselController), OnBoardingContract.ProvinceView {

    /**
     * Null until attach and again after detach, so a tap on the province field in those periods
     * opens nothing.
     */
    private var provincesWindow: ListPopupWindow? = null
    /**
     * Kept so that a clicked position or a stored full name can be mapped back to its welcome
     * message.
     */
    private var provinces: Array<Province> = arrayOf()

    init {
        // The arrow turns up when the popup opens, and the dismiss listener set in attach turns it
        // back down.
        root.findViewById<AppCompatEditText>(R.id.input_province)?.setOnClickListener {
            provincesWindow?.show()
            itemView.findViewById<ImageView>(R.id.input_province_arrow)?.setImageResource(ca.selviza.tto.mobile.R.drawable.ic_arrow_up)
        }

        root.findViewById<TTUTextView>(R.id.province_title)?.text = root.resources.getString(ca.selviza.tto.mobile.R.string.onboarding_province, 2020)
    }

    override fun attach(presenter: OnBoardingContract.ProvincePresenter) {
        super.attach(presenter)
        provinces = presenter.provinceList
        // The popup lists full names in the same order as provinces, so popup row n matches
        // provinces[n].
        val provincesAsStrings = provinces.map { it.fullName }.toTypedArray()
        provincesWindow = ProvinceListFactory.createPopUpWindow(itemView.context, provincesAsStrings)
        provincesWindow?.anchorView = itemView.findViewById(R.id.input_province)
        provincesWindow?.setOnItemClickListener(AdapterView.OnItemClickListener { parent, _, position, _ ->
            val selectedProvince = parent.getItemAtPosition(position) as? String ?: ""
            provincesWindow?.dismiss()
            itemView.findViewById<AppCompatEditText>(R.id.input_province)?.setText(selectedProvince)
            itemView.findViewById<TextView>(R.id.province_message)?.text = provinces[position].welcomeMsg
            // The presenter receives the full name, which is the same string onShow later matches
            // against fullName.
            this@ProvinceViewHolder.presenter?.updateProvince(selectedProvince)
            // Called after setText so the validation check sees the newly chosen province.
            invalidateNextButton()
        })

        provincesWindow?.setOnDismissListener {
            itemView.findViewById<ImageView>(R.id.input_province_arrow)?.setImageResource(ca.selviza.tto.mobile.R.drawable.ic_arrow_down)
        }
    }

    override fun detach() {
        super.detach()
        provincesWindow = null
    }

    override fun validateData(): Boolean {
        // A missing field gives null text, which counts as blank, so the result is false.
        return !itemView.findViewById<AppCompatEditText>(R.id.input_province)?.text.isNullOrBlank()
    }

    //region Lifecycle
    override fun onShow() {
        super.onShow()
        itemView.visibility = View.VISIBLE
        val province = presenter?.province
        itemView.findViewById<AppCompatEditText>(R.id.input_province)?.setText(province)
        // A stored full name such as "Ontario" is matched against fullName; a null, empty or
        // unmatched name clears the message.
        itemView.findViewById<TextView>(R.id.province_message)?.text =
            if (province.isNullOrEmpty()) null else provinces.firstOrNull { it.fullName == province }?.welcomeMsg

        invalidateNextButton()
        SegmentEvent.PROVINCE_OPENED.track()
    }

    override fun onBack() {
        super.onBack()
        // The page is hidden here and made visible again in onShow.
        itemView.visibility = View.GONE

        SegmentEvent.PROVINCE_BACK_PRESSED.track()
    }

    override fun onNext() {
        super.onNext()
        KochavaEvent.ONBAORDING_PROVINCE.trackContinue()
        SegmentEvent.PROVINCE_CONTINUE.track()
    }
    //endregion
}
