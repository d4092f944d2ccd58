/*
 * Builds DOM trees with nested lambdas, finds the first element of a tag, and converts between
 * bytes, Document and text using the JDK's default parser and transformer. Because element()
 * appends to whatever node it is called on, nested element calls inside a block build children in
 * order.
 */
package com.intuit.spc.authorization.util

import java.io.ByteArrayInputStream
import java.io.StringWriter
import javax.xml.parsers.DocumentBuilderFactory
import javax.xml.transform.TransformerFactory
import javax.xml.transform.dom.DOMSource
import javax.xml.transform.stream.StreamResult
import org.w3c.dom.Document
import org.w3c.dom.Element
import org.w3c.dom.Node

/** Small DOM builder and reader helpers. */
object XmlUtil {
    fun document(block: Document.() -> Unit): Document =
        DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument().apply(block)

    /**
     * The target is either the Document itself or any node in one. Text is set before block runs,
     * so children added in block come after the text.
     */
    fun Node.element(name: String, text: Any? = null, block: (Element.() -> Unit)? = null): Element {
        val document = this as? Document ?: ownerDocument
        val element = document.createElement(name)
        if (text != null) element.textContent = text.toString()
        appendChild(element)
        block?.invoke(element)
        return element
    }

    fun Element.attribute(name: String, value: Any?) {
        // A null value gives an empty attribute, not a missing one.
        setAttribute(name, value?.toString() ?: "")
    }

    /**
     * Returns the first matching element anywhere in the document, in document order, or null when
     * there is none.
     */
    operator fun Document.get(tag: String): Element? =
        getElementsByTagName(tag).let { if (it.length > 0) it.item(0) as Element else null }

    val Element.text: String?
        get() = textContent

    /**
     * Malformed bytes, or any other parse failure, give null instead of an exception.
     */
    fun ByteArray.toXmlDocument(): Document? = try {
        DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(ByteArrayInputStream(this))
    } catch (e: Exception) {
        null
    }

    fun Document.toXmlString(): String {
        val writer = StringWriter()
        TransformerFactory.newInstance().newTransformer().transform(DOMSource(this), StreamResult(writer))
        return writer.toString()
    }
}
