/*
 * Tests the receipt parser and the document year parser on TextBlock objects built directly, with
 * no camera or OCR. block() makes one TextBlock from text lines, each with its rectangle. blocks()
 * indexes several blocks into a SparseArray in the order given. The year tests surround candidate
 * years with ten amount blocks, each 20 pixels high, and vary each candidate's height. The
 * assertions expect a year only when exactly one candidate is taller than the amounts.
 */
package com.intuit.mobilelib.imagecapture.receipt

import android.app.Application
import android.graphics.Rect
import android.util.SparseArray
import com.google.android.gms.internal.vision.zzac
import com.google.android.gms.internal.vision.zzaj
import com.google.android.gms.internal.vision.zzw
import com.google.android.gms.vision.text.TextBlock
import com.intuit.mobilelib.imagecapture.ImageCaptureInitializer
import com.intuit.mobilelib.imagecapture.ocr.detectors.w2detectors.DocumentYearParser
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/** Receipt parsing and the W-2 year parser on Mobile Vision text blocks. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class OcrParsersTest {
    private val app: Application = RuntimeEnvironment.getApplication()

    /** A text block of one line per entry, each line at its rectangle. */
    private fun block(vararg lines: Pair<String, Rect>): TextBlock {
        // Keyed by line index, e.g. the second line goes in at key 1.
        val parcels = SparseArray<zzac>()
        // Each rectangle is passed to zzw as left, top, width and height, e.g. Rect(10, 80, 120,
        // 110) becomes 10, 80, 110, 30.
        lines.forEachIndexed { i, (text, r) ->
            parcels.put(i, zzac(arrayOf<zzaj>(), zzw(r.left, r.top, r.width(), r.height(), 0f), zzw(r.left, r.top, r.width(), r.height(), 0f),
                zzw(r.left, r.top, r.width(), r.height(), 0f), text, 1f, "en", 0, false, 0, 0))
        }
        // TextBlock's constructor taking the SparseArray is not public, so it is opened through
        // reflection.
        val ctor = TextBlock::class.java.getDeclaredConstructor(SparseArray::class.java).apply { isAccessible = true }
        return ctor.newInstance(parcels)
    }

    private fun blocks(vararg items: TextBlock) = SparseArray<TextBlock>().apply { items.forEachIndexed { i, b -> put(i, b) } }

    @Test
    fun receiptGivesTotalDateTimeAndCard() {
        ImageCaptureInitializer.getImageCaptureConfig()
        // Labels and their amounts are separate lines on the same rows, e.g. TOTAL and 10.17 both
        // span y 160 to 190. The date and time share one line.
        val receipt = ReceiptParser.getReceiptParser(app).parse(blocks(
            block("COFFEE HOUSE" to Rect(10, 0, 300, 30)),
            block("03/14/2019 08:15 AM" to Rect(10, 40, 300, 70)),
            block("SUBTOTAL" to Rect(10, 80, 120, 110), "9.00" to Rect(200, 80, 280, 110)),
            block("TAX" to Rect(10, 120, 120, 150), "1.17" to Rect(200, 120, 280, 150)),
            block("TOTAL" to Rect(10, 160, 120, 190), "10.17" to Rect(200, 160, 280, 190)),
            block("VISA ************4242" to Rect(10, 200, 300, 230))))

        assertEquals("03/14/2019", receipt.transactionDate)
        assertEquals("08:15 AM", receipt.transactionTime)
        assertEquals("4242", receipt.creditCardLast4Digit)
        assertEquals("1017", receipt.total) // in cents
    }

    private fun yearLayout(vararg years: Pair<String, Int>): SparseArray<TextBlock> {
        // Ten amounts from 1000.00 in steps of 37 up to 1333.00. Each is 20 high, with rows 40
        // apart in y.
        val items = (0 until 10).map { block("${1000 + it * 37}.00" to Rect(0, it * 40, 100, it * 40 + 20)) }.toMutableList()
        // Every candidate starts at (200, 500) and differs only in height, e.g. height 60 gives
        // Rect(200, 500, 300, 560).
        years.forEach { (year, height) -> items.add(block(year to Rect(200, 500, 300, 500 + height))) }
        return blocks(*items.toTypedArray())
    }

    @Test
    fun yearIsTheOneTallerThanTheAmounts() {
        val parser = DocumentYearParser.getDocumentYearParser(app)
        assertEquals("2019", parser.parse(yearLayout("2019" to 60)))
        assertNull(parser.parse(yearLayout("2018" to 10)))
        assertNull(parser.parse(yearLayout("2018" to 60, "2019" to 60)))
        assertEquals("2017", parser.parse(yearLayout("2016" to 10, "2017" to 60)))
    }

    @Test
    fun currentYearIsFound() {
        val parser = DocumentYearParser.getDocumentYearParser(app)
        // 2024 lies outside the 2016 to 2019 years used in the previous test.
        assertEquals("2024", parser.parse(yearLayout("2024" to 60)))
    }
}
