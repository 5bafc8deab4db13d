package norravio.android.cad.utils

/** Joins bit flags (e.g. AppBarLayout scroll flags): `a with b` is `a or b`. */
@JvmName("withFlag")
infix fun Int.with(other: Int): Int = this or other

/** Same as `a with b`, in call form. Kotlin's `with(receiver, block)` still resolves for other arguments. */
fun with(a: Int, b: Int): Int = a or b
