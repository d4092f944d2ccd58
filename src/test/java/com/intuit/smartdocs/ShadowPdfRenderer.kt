// Stand-in (documents part, tests) for the platform PDF engine: pdfium is native code that Robolectric does not have.
package com.intuit.smartdocs

import android.graphics.Bitmap
import android.graphics.Matrix
import android.graphics.Rect
import android.graphics.pdf.PdfRenderer
import android.os.ParcelFileDescriptor
import java.io.FileInputStream
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import org.robolectric.shadow.api.Shadow

/** Reads the pages and their MediaBox sizes from the file; pages render blank. */
@Implements(PdfRenderer::class)
class ShadowPdfRenderer {
    @RealObject
    lateinit var real: PdfRenderer
    var sizes: List<Pair<Int, Int>> = emptyList()

    @Implementation
    fun __constructor__(input: ParcelFileDescriptor) {
        // ISO-8859-1 maps every byte to exactly one char, so binary PDF content decodes without
        // error.
        val text = FileInputStream(input.fileDescriptor).readBytes().toString(Charsets.ISO_8859_1)
        // Only MediaBoxes starting at 0 0 match. The lazy [^>]*? keeps a match inside one page
        // dictionary. For example, "<</Type/Page/MediaBox[0 0 200 100]>>" yields 200 to 100.
        sizes = Regex("""/Type\s*/Page\b[^>]*?/MediaBox\s*\[\s*0 0 (\d+) (\d+)\s*]""").findAll(text)
            .map { it.groupValues[1].toInt() to it.groupValues[2].toInt() }.toList()
    }

    @Implementation
    fun getPageCount(): Int = sizes.size

    /**
     * The Page constructor is not public, so reflection builds one tied to this renderer. That
     * runs ShadowPdfPage's constructor.
     */
    @Implementation
    fun openPage(index: Int): PdfRenderer.Page = PdfRenderer.Page::class.java
        .getDeclaredConstructor(PdfRenderer::class.java, Int::class.javaPrimitiveType).apply { isAccessible = true }
        .newInstance(real, index)

    /** Leaves the descriptor open: closing one under Robolectric on JDK 17 needs java.io opened to reflection. */
    @Implementation
    fun close() {}
}

@Implements(PdfRenderer.Page::class)
class ShadowPdfPage {
    private var index = 0
    private var size = 0 to 0

    @Implementation
    fun __constructor__(renderer: PdfRenderer, index: Int) {
        this.index = index
        // An index past the matched pages throws IndexOutOfBoundsException.
        size = Shadow.extract<ShadowPdfRenderer>(renderer).sizes[index]
    }

    @Implementation
    fun getIndex(): Int = index

    @Implementation
    fun getWidth(): Int = size.first

    @Implementation
    fun getHeight(): Int = size.second

    /**
     * The bitmap is left untouched, so every page renders blank.
     */
    @Implementation
    fun render(destination: Bitmap, destClip: Rect?, transform: Matrix?, renderMode: Int) {}

    @Implementation
    fun close() {}
}
