/*
 * Shows a notification sign-up prompt in a bottom slide dialog and saves the user's choices.
 * show() returns early when the stored "prompt shown" flag is set or
 * Configuration.showNotificationTest is off. Otherwise it inflates the layout and wires the close,
 * skip and save buttons. It labels the group switches from promptData.groups, tracks the open on
 * both event and segmentEvent, and displays the dialog. The data field is shared between show()
 * and saveData(), and clear() resets it. Only saving sets the shown flag, so closing or skipping
 * lets the prompt appear again.
 */
package ca.selviza.turbotaxuniversal.ui

import android.content.Context
import android.view.LayoutInflater
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.Switch
import android.widget.TextView

import ca.selviza.tto.mobile.R
import ca.selviza.turbotaxuniversal.appshell.utils.Configuration
import ca.selviza.turbotaxuniversal.appshell.utils.SharedPreferencesHelper
import ca.selviza.turbotaxuniversal.appshell.utils.SharedPreferencesUtil
import ca.selviza.turbotaxuniversal.appshell.widgets.TTUButton
import ca.selviza.turbotaxuniversal.models.NotificationByEmail
import ca.selviza.turbotaxuniversal.models.NotificationPromptData

import org.koin.core.component.KoinComponent
import ca.selviza.turbotaxuniversal.di.rootScope

class NotificationPromptView(dialogParent: BottomSlideDialogParent) : TTOBottomSlideDialog(dialogParent), KoinComponent {

    private val rootScope = getKoin().rootScope
    private val prefHelper: SharedPreferencesHelper by lazy {
        rootScope.get()
    }

    private var data : NotificationPromptData? = null

    fun show(context: Context, promptData: NotificationPromptData) {
        if(prefHelper.get { SharedPreferencesUtil.getNotificationPromptShown(it) } || !Configuration.showNotificationTest)
            return
        data = promptData
        LayoutInflater.from(context).inflate(R.layout.view_notification_prompt, null)?.run {
            // Passing false makes the phone-path dialog non-cancelable with a full-height peek, so
            // the three buttons are the only way out; this call also sets content, which
            // getToggles() reads below.
            setContent(this, false)
            findViewById<ImageView>(R.id.close)?.setOnClickListener {
                data?.event?.trackClose()
                data?.segmentEvent?.trackClose()
                close()
            }
            findViewById<TTUButton>(R.id.button_skip)?.setOnClickListener {
                data?.event?.trackMaybeLater()
                data?.segmentEvent?.trackMaybeLater()
                close()
            }
            findViewById<TTUButton>(R.id.button_save)?.setOnClickListener {
                saveData()
            }
            findViewById<TextView>(R.id.title)?.setText(promptData.titleId)
            findViewById<TextView>(R.id.desc)?.setText(promptData.descId)
            findViewById<ImageView>(R.id.illustration)?.setImageResource(promptData.illustrationId)
        }
        // A switch keeps its layout text when its index has no group or a null group; with two
        // groups, the third switch is left unchanged.
        getToggles().forEachIndexed { index, toggle ->
            if(index < (data?.groups?.size ?: 0) && data?.groups?.get(index) != null)
                toggle?.setText(data?.groups!![index]!!.titleId)
        }
        data?.event?.trackOpen()
        data?.segmentEvent?.trackOpen()
        // The true flag only matters on the tablet path, where the content is shown floating in
        // the parent's placeholder.
        show(true)
    }

    /**
     * Array positions line up with indexes into data.groups, so both loops pair switch i with
     * group i.
     */
    private fun getToggles(): Array<Switch?> {
        return arrayOf(
            content?.findViewById(R.id.notification_group_1),
            content?.findViewById(R.id.notification_group_2),
            content?.findViewById(R.id.notification_group_3)
        )
    }

    private fun saveData() {
        val selectEvents = arrayListOf<String>()
        getToggles().forEachIndexed { index, toggle ->
            if(toggle?.isChecked == true && index < (data?.groups?.size ?: 0) && data?.groups?.get(index) != null) {
                val name = data?.groups!![index]!!.eventName
                data?.event?.trackSelect(name)
                data?.segmentEvent?.trackSelect(name)
                // The entry joins "Select", the event acronym and the group's eventName; acronym
                // "A" and name "B" give "SelectAB".
                selectEvents.add("Select${data?.event?.acronym}$name")
            }
        }
        content?.findViewById<CheckBox?>(R.id.option_email)?.let {
            if(it.isChecked) {
                data?.event?.trackSelect(NotificationByEmail)
                data?.event?.run {
                    // The email entry is added only when event is non-null, but segmentEvent is
                    // still tracked below either way.
                    selectEvents.add("Select${acronym}Email")
                }
                data?.segmentEvent?.trackSelect(NotificationByEmail)
            }
        }
        // The selections are stored before the shown flag is set; once the flag is set, later
        // show() calls return immediately.
        prefHelper.set({ c, s -> SharedPreferencesUtil.updateNotificationList(c, s) }, selectEvents)
        prefHelper.set({ c, v -> SharedPreferencesUtil.setNotificationPromptShown(c, v) }, true)

        data?.event?.trackSave()
        data?.segmentEvent?.trackSave()
        // The appreciation view is created only while content and its context still exist, and its
        // dialog is handed to the parent (null on the tablet path).
        content?.run {
            context?.let {
                val appreciationView = NotificationAppreciationView(dialogParent)
                appreciationView.show(it)
                dialogParent.onShowBottomSheetDialog(appreciationView.dialog)
            }
        }
        // On the phone path, dismissing runs the dialog's dismiss listener, which calls clear()
        // unless retainState is set, so content and data become null.
        close()
    }

    override fun clear() {
        super.clear()
        data = null
    }
}
