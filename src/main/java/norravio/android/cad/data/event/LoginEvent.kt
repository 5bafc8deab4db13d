/*
 * Wraps an integer login result in a single-field data class.
 */
package norravio.android.cad.data.event

data class LoginEvent(val loginResult: Int)
