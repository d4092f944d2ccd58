/*
 * Adapts a V8 parser object to the core view Parser interface.
 */
package com.intuit.player.jvm.j2v8.view

import com.eclipsesource.v8.V8Object

class Parser(parser: V8Object) : com.intuit.player.jvm.core.view.Parser {
  override fun parseView(value: Any) {
    TODO("not implemented")
  }
}
