/*
 * Builds the question-and-answer view by filling each layout container from the matching slot of
 * the asset, styled per slot. Actions are ordered by role, and each is rendered with its role's
 * style before going into the actions container.
 */
package com.intuit.player.android.assets.questionAnswer

import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout

import com.intuit.player.android.AssetContext
import com.intuit.player.android.assets.R
import com.intuit.player.android.assets.action.ActionRoles
import com.intuit.player.android.assets.text.Text
import com.intuit.player.android.extensions.into

class QuestionAnswer internal constructor(assetContext: AssetContext) : QuestionAnswerAsset(assetContext) {
    override fun initView(): View = View.inflate(context, R.layout.question_answer, FrameLayout(context))

    override fun View.hydrate() {
        // into runs even for a null slot, since the safe call guards only render.
        header?.render(Text.Styles.header).into(findViewById(R.id.question_answer_header))
        title?.render(Text.Styles.title).into(findViewById(R.id.question_answer_title))
        subtitle?.render(Text.Styles.subtitle).into(findViewById(R.id.question_answer_subtitle))

        tip?.also {
            val tipContainer = findViewById<ViewGroup>(R.id.question_answer_tip)
            // Clearing before inflating keeps repeated hydration from stacking tip layouts;
            // tip_content exists only after the inflate, and a null tip leaves the container
            // untouched.
            tipContainer.removeAllViews()
            View.inflate(context, R.layout.tip, tipContainer)
            it.render(R.style.Text_Tip)
                .into(findViewById(R.id.tip_content))
        }

        primaryInfo?.render(R.style.Text_PrimaryInfo).into(findViewById(R.id.question_answer_primaryInfo))
        fields?.render(R.style.Text_Fields).into(findViewById(R.id.question_answer_fields))
        additionalInfo?.render(R.style.Text_AdditionalInfo).into(findViewById(R.id.question_answer_additionalInfo))

        ActionRoles.sortedByRole(actions).map {
            it.render(it.role.style)
        }.into(findViewById<LinearLayout>(R.id.question_answer_actions))

        footer?.render(Text.Styles.footer).into(findViewById(R.id.question_answer_footer))
    }
}
