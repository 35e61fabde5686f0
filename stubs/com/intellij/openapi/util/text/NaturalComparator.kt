// Stand-in for the IDE platform: the natural order of strings: runs of digits compare by their number,
// other characters case-insensitively; equal strings that way fall back to the plain order.
package com.intellij.openapi.util.text

class NaturalComparator private constructor() : Comparator<String> {
  override fun compare(a: String, b: String): Int {
    var i = 0
    var j = 0
    while (i < a.length && j < b.length) {
      if (a[i] in '0'..'9' && b[j] in '0'..'9') {
        val endA = digitsEnd(a, i)
        val endB = digitsEnd(b, j)
        val numberA = a.substring(i, endA).trimStart('0')
        val numberB = b.substring(j, endB).trimStart('0')
        val byNumber = if (numberA.length != numberB.length) numberA.length - numberB.length else numberA.compareTo(numberB)
        if (byNumber != 0) return byNumber
        i = endA
        j = endB
      }
      else {
        val byChar = a[i].lowercaseChar().compareTo(b[j].lowercaseChar())
        if (byChar != 0) return byChar
        i++
        j++
      }
    }
    val byRest = (a.length - i).compareTo(b.length - j)
    return if (byRest != 0) byRest else a.compareTo(b)
  }

  private fun digitsEnd(s: String, start: Int): Int {
    var end = start
    while (end < s.length && s[end] in '0'..'9') end++
    return end
  }

  companion object {
    @JvmField
    val INSTANCE: NaturalComparator = NaturalComparator()
  }
}
