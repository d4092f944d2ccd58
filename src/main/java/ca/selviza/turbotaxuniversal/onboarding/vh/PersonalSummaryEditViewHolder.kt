/*
 * Shows an edit form for a person's name, email, birthday, address and province of residence
 * inside a bottom-slide dialog, then reads the values from a presenter and writes them back. The
 * constructor inflates the layout, gives it to a TTOBottomSlideDialog and wires the validators,
 * pickers and buttons. attach then supplies the presenter and builds both province drop-downs from
 * its province list, and detach clears them. show copies the presenter's values into the fields
 * and opens the dialog. Save sends every field back to the presenter only when no error view is
 * visible, then closes the dialog and invokes the save listener.
 */
package ca.selviza.turbotaxuniversal.onboarding.vh

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView
import androidx.appcompat.widget.ListPopupWindow
import androidx.constraintlayout.widget.Group
import ca.selviza.tto.mobile.R
import ca.selviza.turbotaxuniversal.appshell.analytics.KochavaEvent
import ca.selviza.turbotaxuniversal.appshell.analytics.SegmentEvent
import ca.selviza.turbotaxuniversal.appshell.utils.TTUGeneralUtil
import ca.selviza.turbotaxuniversal.onboarding.OnBoardingContract
import ca.selviza.turbotaxuniversal.ui.AnchorPopupFactory
import ca.selviza.turbotaxuniversal.ui.BottomSlideDialogParent
import ca.selviza.turbotaxuniversal.ui.DatePickerFactory
import ca.selviza.turbotaxuniversal.ui.ProvinceListFactory
import ca.selviza.turbotaxuniversal.ui.TTOBottomSlideDialog
import ca.selviza.turbotaxuniversal.ui.UiHelper
import com.google.android.material.datepicker.MaterialDatePicker
import com.google.android.material.datepicker.MaterialPickerOnPositiveButtonClickListener
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout

/**
 * The carouselController must also be a BottomSlideDialogParent, because the constructor casts it,
 * and a controller that is not fails with a ClassCastException. It also supplies the fragment
 * manager that the birthday picker is shown with.
 */
class PersonalSummaryEditViewHolder(context: Context, carouselController: OnBoardingContract.CarouselController) : OnBoardingContract.PersonalSummaryEditView {

    /**
     * Views are looked up again through root.findViewById on each use, so only errorViews holds
     * view references.
     */
    internal val root: LinearLayout
    private val uiController: TTOBottomSlideDialog
    /**
     * saveData checks these five indicators with any(), so their order does not matter; one
     * visible view is enough to block saving.
     */
    private val errorViews : Array<View>
    /**
     * Invoked only on a successful save, after the dialog's close call.
     */
    private var onSaveListener: (() -> Unit)? = null

    /**
     * Stays null until attach and after detach. Every access uses ?., so validators then return
     * false and the update calls in saveData are skipped.
     */
    private var presenter: OnBoardingContract.PersonalSummaryEditPresenter? = null
    /**
     * Both drop-downs are created in attach. The click handlers use ?.let, so tapping a province
     * field before attach does nothing.
     */
    private var provinceOfDLAddressDropDown: ListPopupWindow? = null
    private var provinceOfResidenceDropDown: ListPopupWindow? = null
    /**
     * The explanatory popup for the province-of-residence hint, built once in the constructor and
     * reused on every tap.
     */
    private val popupWindow: PopupWindow

    /** This flag is set to true when save is clicked,
     * if it is false when the user closes the dialog we track a cancel event, this tracking happens for both Kochava and Segment. */
    private var hasTrackedSaveEvent = false

    init {
        // Throws if the controller does not implement BottomSlideDialogParent.
        uiController = TTOBottomSlideDialog(carouselController as BottomSlideDialogParent)

        // Inflated without a parent, so the XML root's layout_ attributes are not applied here.
        root = LayoutInflater.from(context).inflate(R.layout.view_personal_summary_edit, null) as LinearLayout

        errorViews = arrayOf<View>(
            root.findViewById(R.id.error_input_firstname),
            root.findViewById(R.id.error_input_lastname),
            root.findViewById(R.id.error_input_city),
            root.findViewById(R.id.error_input_street),
            root.findViewById(R.id.error_input_postal)
        )

        uiController.setContent(root)
        uiController.retainState = true

        // Runs on every close. Cancel is tracked in both analytics only if hasTrackedSaveEvent is
        // still false when this listener runs.
        uiController.onCloseListener = {
            if (!hasTrackedSaveEvent) {
                KochavaEvent.ONBOARDING_PERSONAL_SUMMARY_EDIT_CANCEL.track()
                SegmentEvent.PERSONAL_SUMMARY_EDIT_CANCELED.track()
            }
        }

        if (TTUGeneralUtil.isTabletDevice()) {
            root.findViewById<ImageView>(R.id.bar).visibility = View.GONE
        }

        // Cancel only closes the dialog; nothing is sent to the presenter.
        root.findViewById<TextView?>(R.id.cancel)?.setOnClickListener {
            uiController.close()
        }

        // Each text field gets a TextValidator built on its own error view. Its validate asks the
        // presenter and answers false while no presenter is attached.
        root.findViewById<TextInputEditText?>(R.id.input_firstname)?.addTextChangedListener(object : TextValidator(root.findViewById<View?>(R.id.error_input_firstname)) {
            override fun validate(input: String?): Boolean {
                return presenter?.validateFirstName(input) ?: false
            }
        })

        root.findViewById<TextInputEditText?>(R.id.input_lastname)?.addTextChangedListener(object : TextValidator(root.findViewById<View?>(R.id.error_input_lastname)) {
            override fun validate(input: String?): Boolean {
                return presenter?.validateFirstName(input) ?: false
            }
        })

        // Disable email editing
        root.findViewById<TextInputLayout>(R.id.email)?.visibility = View.GONE


        root.findViewById<TextInputEditText?>(R.id.input_street)?.addTextChangedListener(object : TextValidator(root.findViewById<View?>(R.id.error_input_street)) {
            override fun validate(input: String?): Boolean {
                return presenter?.validateStreetAddress(input) ?: false
            }
        })

        root.findViewById<TextInputEditText?>(R.id.input_city)?.addTextChangedListener(object : TextValidator(root.findViewById<View?>(R.id.error_input_city)) {
            override fun validate(input: String?): Boolean {
                return presenter?.validateCity(input) ?: false
            }
        })

        root.findViewById<TextInputEditText?>(R.id.input_postal_code)?.addTextChangedListener(object : TextValidator(root.findViewById<View?>(R.id.error_input_postal)) {
            override fun validate(input: String?): Boolean {
                return presenter?.validatePostalCode(input) ?: false
            }
        })


        // The birthday field opens a date picker. The field's current text is converted to
        // milliseconds for the initial selection, and a confirmed selection is converted back to
        // text and written into the same field.
        root.findViewById<View?>(R.id.birthday_click_area)?.setOnClickListener(object : View.OnClickListener {
            override // set on date field
            fun onClick(view: View?) {
                val dateInputEditText: TextInputEditText? = root.findViewById<TextInputEditText?>(R.id.input_birthday)
                // A missing field or missing text gives an empty string, which goes to the factory
                // as is.
                val dateString: String = dateInputEditText?.text?.toString() ?: ""

                val picker: MaterialDatePicker<Long> = DatePickerFactory.createDatePicker(DatePickerFactory.datePickerStringToMillisecond(dateString))

                picker.addOnPositiveButtonClickListener(object : MaterialPickerOnPositiveButtonClickListener<Long> {
                    override fun onPositiveButtonClick(selection: Long) {
                        root.findViewById<TextInputEditText?>(R.id.input_birthday)?.setText(DatePickerFactory.millisecondToDatePickerString(selection))
                    }
                })

                // The picker's own toString() is used as the fragment tag.
                picker.show(carouselController.getSupportFragmentManager(), picker.toString())
            }
        })

        // Opens the residence list anchored to the por field, with its own arrow icon.
        root.findViewById<View?>(R.id.por_click_area)?.setOnClickListener {
            provinceOfResidenceDropDown?.let {
                openProvinceList(root.findViewById(R.id.por), root.findViewById(R.id.por_arrow), it)
            }
        }

        // Opens the address-province list anchored to the province field.
        root.findViewById<View?>(R.id.province_click_area)?.setOnClickListener {
            provinceOfDLAddressDropDown?.let {
                openProvinceList(root.findViewById(R.id.province), root.findViewById(R.id.province_arrow), it)
            }
        }

        // construct popupWindow
        val popupView = LayoutInflater.from(root.context).inflate(R.layout.view_anchor_popup, null) as? ViewGroup
            ?: FrameLayout(root.context)
        (popupView.findViewById<TextView?>(R.id.message))?.text = root.resources.getString(R.string.onboarding_province, 2020) + " " +
                root.resources.getString(R.string.onboarding_province_desc)
        // If the inflated hint layout is not a ViewGroup, an empty FrameLayout is used, and the
        // message is set only when the view has R.id.message.
        popupWindow = AnchorPopupFactory.createPopup(popupView)
        // Each tap shows the same popupWindow above the hint area.
        root.findViewById<View?>(R.id.por_hint_click_area)?.setOnClickListener {
            AnchorPopupFactory.showPopupAboveAnchor(popupWindow, root.findViewById(R.id.por_hint_click_area))
        }

        root.findViewById<TextView?>(R.id.save)?.setOnClickListener {
            if (saveData()) {
                // By this point saveData has already closed the dialog and run onSaveListener; a
                // failed save leaves the dialog open and tracks nothing.
                hasTrackedSaveEvent = true
                KochavaEvent.ONBOARDING_PERSONAL_SUMMARY_EDIT_SAVE.track()
                SegmentEvent.PERSONAL_SUMMARY_EDIT_SAVED.track()
            }
        }
    }

    /**
     * Must run before the province fields can open their lists; each call rebuilds both drop-downs
     * from presenter.provinceList.
     */
    override fun attach(presenter: OnBoardingContract.PersonalSummaryEditPresenter) {
        this.presenter = presenter

        // The address list leaves out entries whose shortName is "NR", while the residence list
        // keeps every entry. For example, n entries with one "NR" give n-1 address items and n
        // residence items. Both lists show fullName, and that full name is what a selection writes
        // into the field.
        provinceOfDLAddressDropDown = ProvinceListFactory.createPopUpWindow(root.context,
            presenter.provinceList.filter { it.shortName != "NR" }.map { it.fullName }.toTypedArray())
        provinceOfResidenceDropDown = ProvinceListFactory.createPopUpWindow(root.context,
            presenter.provinceList.map { it.fullName }.toTypedArray())

        provinceOfDLAddressDropDown?.setOnItemClickListener { parent, view, pos, id ->
            val selectedItem = parent.getItemAtPosition(pos) as? String ?: ""
            root.findViewById<TextInputEditText?>(R.id.input_province)?.setText(selectedItem)
            // Dismissing here also fires the dismiss listener below, which turns the arrow back
            // down.
            provinceOfDLAddressDropDown?.dismiss()
        }
        provinceOfDLAddressDropDown?.setOnDismissListener {
            root.findViewById<ImageView?>(R.id.province_arrow)?.setImageResource(R.drawable.ic_arrow_down)
        }

        provinceOfResidenceDropDown?.setOnItemClickListener { parent, view, pos, id ->
            val selectedItem = parent.getItemAtPosition(pos) as? String ?: ""
            root.findViewById<EditText?>(R.id.por)?.setText(selectedItem)
            provinceOfResidenceDropDown?.dismiss()
        }

        provinceOfResidenceDropDown?.setOnDismissListener {
            root.findViewById<ImageView?>(R.id.por_arrow)?.setImageResource(R.drawable.ic_arrow_down)
        }
    }

    /**
     * Only drops references, so after this, province taps do nothing until the next attach.
     */
    override fun detach() {
        presenter = null
        provinceOfDLAddressDropDown = null
        provinceOfResidenceDropDown = null
    }

    /**
     * Hides four error views before filling the fields. Each setText below fires the fields' text
     * watchers, so the validators run again on the presenter's values.
     */
    override fun show() {
        root.findViewById<View>(R.id.error_input_lastname).visibility = View.GONE
        root.findViewById<View>(R.id.error_input_city).visibility = View.GONE
        root.findViewById<View>(R.id.error_input_street).visibility = View.GONE
        root.findViewById<View>(R.id.error_input_postal).visibility = View.GONE

        // Last name and address fields are filled only for a scanned licence. Otherwise the
        // scan_fields group is hidden and those fields keep whatever text they had.
        if (presenter?.isDriversLicenceScanned == true) {
            // DL scanned, we need to update the FROM fields
            root.findViewById<Group?>(R.id.scan_fields)?.visibility = View.VISIBLE
            root.findViewById<TextInputEditText?>(R.id.input_lastname)?.setText(presenter?.lastName)
            root.findViewById<TextInputEditText?>(R.id.input_city)?.setText(presenter?.city)
            root.findViewById<TextInputEditText?>(R.id.input_street)?.setText(presenter?.streetAddress)
            root.findViewById<TextInputEditText?>(R.id.input_postal_code)?.setText(presenter?.postalCode)
            root.findViewById<TextInputEditText?>(R.id.input_province)?.let {
                it.setText(presenter?.provinceAddress)
            }
        } else {
            root.findViewById<Group?>(R.id.scan_fields)?.visibility = View.GONE
        }

        root.findViewById<TextInputEditText?>(R.id.input_firstname)?.setText(presenter?.firstName)
        root.findViewById<TextInputEditText?>(R.id.input_email)?.setText(presenter?.email)
        root.findViewById<TextInputEditText?>(R.id.input_birthday)?.setText(presenter?.dob)
        root.findViewById<EditText?>(R.id.por)?.setText(presenter?.province)
        uiController.show()


        // Focus and the keyboard go to first name after the dialog is shown.
        UiHelper.requestKeyboard(root.findViewById<TextInputEditText?>(R.id.input_firstname))
    }

    override fun setOnSaveListener(listener: () -> Unit) {
        onSaveListener = listener
    }

    /**
     * A list that is already showing is dismissed first, and its dismiss listener resets the arrow
     * down. It is then re-anchored and shown, and the arrow is set up last so the dismiss listener
     * cannot overwrite it.
     */
    private fun openProvinceList(anchorView: View, arrowImageView: ImageView, targetDropDown: ListPopupWindow) {
        if (targetDropDown.isShowing) {
            targetDropDown.dismiss()
        }

        targetDropDown.anchorView = anchorView
        targetDropDown.show()
        arrowImageView.setImageResource(R.drawable.ic_arrow_up)
    }

    /**
     * Returns false without touching the presenter while any error view is visible. Otherwise it
     * sends each field, closes the dialog, notifies the listener and returns true.
     */
    private fun saveData(): Boolean {
        // Check for errors in inputs
        if (errorViews.any { it.getVisibility() == View.VISIBLE }) {
            return false
        }

        // A missing field or missing text is sent as an empty string.
        presenter?.updateFirstName(root.findViewById<TextInputEditText?>(R.id.input_firstname)?.text?.toString() ?: "")
        presenter?.updateLastName(root.findViewById<TextInputEditText?>(R.id.input_lastname)?.text?.toString() ?: "")
        presenter?.updateEmail(root.findViewById<TextInputEditText?>(R.id.input_email)?.text?.toString() ?: "")
        presenter?.updateDob(root.findViewById<TextInputEditText?>(R.id.input_birthday)?.text?.toString() ?: "")

        presenter?.updateStreetAddress(root.findViewById<TextInputEditText?>(R.id.input_street)?.text?.toString() ?: "")
        presenter?.updateCity(root.findViewById<TextInputEditText?>(R.id.input_city)?.text?.toString() ?: "")
        // Address values are sent even when scan_fields is hidden, carrying whatever text those
        // fields hold.
        presenter?.updateProvinceAddress(root.findViewById<TextInputEditText?>(R.id.input_province)?.text?.toString() ?: "")
        presenter?.updatePostalCode(root.findViewById<TextInputEditText?>(R.id.input_postal_code)?.text?.toString() ?: "")

        // Update Province of Residency
        val myProvinceOfResidence = root.findViewById<EditText?>(R.id.por)?.text?.toString() ?: ""
        presenter?.updateProvince(myProvinceOfResidence)

        // The dialog closes before onSaveListener runs.
        uiController.close()
        // Notify changes are made
        onSaveListener?.invoke()
        return true
    }

}
