package demo

/**
 * 文档 kdoc here
 */
const val MAX_COUNT = 3

class B {
    val greeting = "hello"
    // 注释 line note
    fun hi(word: String) = word
}
