/*
 * Mutable row record whose text, feeds and align default to empty, zero and "left".
 */
package com.evvador.printing.manager

class DocumentTaskRow {
    var text: String = ""
    var feeds = 0
    var align = "left"
}
