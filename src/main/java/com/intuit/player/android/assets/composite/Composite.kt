/*
 * Renders a composite asset by folding its children into runs, where consecutive text-like
 * children share one wrapper and every other child keeps its rendered view. Each wrapper then
 * becomes a view placed into the inflated LinearLayout. A text wrapper combines its children's
 * spanned-text flows and updates one TextView on the main dispatcher. The same combining step
 * exposes the whole composite as one text flow, so a parent composite treats it as text-like.
 */
package com.intuit.player.android.assets.composite

import android.content.Context
import android.text.SpannableStringBuilder
import android.text.SpannedString
import android.text.method.LinkMovementMethod
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import com.intuit.player.android.AssetContext
import com.intuit.player.android.assets.R
import com.intuit.player.android.assets.extensions.instantCombine
import com.intuit.player.android.assets.text.TextLike
import com.intuit.player.android.extensions.into
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.map

/**
 * Asset that renders a list of views. Each view can either be a custom asset or a text-like asset.
 * When rendering the final output consecutive text-like views are combined into a single `TextView`
 *
 * @param assetContext [AssetContext]
 * @property processedValues [Flow] of [SpannedString]
 */
internal class Composite(assetContext: AssetContext) : CompositeAsset(assetContext), TextLike {
    /**
     * Sealed, so the `when` over wrappers in hydrate needs no else branch.
     */
    private sealed class Wrapper {
        class ViewWrapper(val view: View) : Wrapper()
        class TextLikeWrapper() : Wrapper() {
            val processedValues: MutableList<Flow<SpannedString>> = mutableListOf()

            constructor(values: Flow<SpannedString>) : this() {
                plus(values)
            }

            /**
             * Mutates and returns the same instance, so `last + ...` in hydrate extends the
             * current run in place and the fold can keep the unchanged list.
             */
            operator fun plus(values: Flow<SpannedString>): TextLikeWrapper {
                processedValues.add(values)
                return this
            }

            fun toTextView(context: Context): TextView {
                val textview = TextView(context)
                // Each combined emission is concatenated into one spanned string and set as the
                // text.
                GlobalScope.launch(Dispatchers.Main) {
                    processedValues.instantCombine()
                        .map { buildSpannedString(it) }
                        .collect { textview.text = it }
                }
                // Lets clickable spans in the combined text respond to taps.
                textview.movementMethod = LinkMovementMethod.getInstance()
                return textview
            }
        }
    }

    override fun initView(): View {
        return View.inflate(context, R.layout.composite, FrameLayout(context))
    }

    override fun View.hydrate() {
        // Example: children [text A, text B, image C, text D] fold into [Text(A, B), View(C),
        // Text(D)], giving three views.
        val wrapped = values.fold(listOf<Wrapper>()) { wrapped, value ->
            when (value) {
                is TextLike -> {
                    when (val last = wrapped.lastOrNull()) {
                        // `null` covers the first child; either case starts a new text run.
                        null, is Wrapper.ViewWrapper -> {
                            wrapped + Wrapper.TextLikeWrapper(value.processedValues)
                        }
                        is Wrapper.TextLikeWrapper -> {
                            last + value.processedValues
                            wrapped
                        }
                    }
                }
                else -> wrapped + Wrapper.ViewWrapper(value.render)
            }
        }
        val views = wrapped.map {
            when (it) {
                is Wrapper.ViewWrapper -> it.view
                is Wrapper.TextLikeWrapper -> it.toTextView(context)
            }
        }

        views.into(findViewById<LinearLayout>(R.id.composite))
    }

    /**
     * Only text-like children contribute, so non-text children are absent from this flow; each
     * access builds a new flow.
     */
    override val processedValues: Flow<SpannedString>
        get() = values.filterIsInstance<TextLike>()
            .map { it.processedValues }
            .instantCombine()
            .map { buildSpannedString(it) }

    companion object {
        /**
         * Appends the parts in list order, then copies the result into an immutable SpannedString.
         */
        internal suspend fun buildSpannedString(values: List<SpannedString>): SpannedString = SpannableStringBuilder().also { result ->
            values.forEach {
                result.append(it)
            }
        }.run {
            SpannedString(this)
        }
    }
}
