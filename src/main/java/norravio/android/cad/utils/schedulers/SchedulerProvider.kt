/*
 * Callers pass these to subscribeOn and observeOn. io() is RxJava's shared pool that grows on
 * demand; ui() posts to the Android main thread.
 */
package norravio.android.cad.utils.schedulers

import io.reactivex.Scheduler
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/** The schedulers the app runs its work on: io() for disk and network, ui() for the main thread. */
object SchedulerProvider {
    fun io(): Scheduler = Schedulers.io()

    fun ui(): Scheduler = AndroidSchedulers.mainThread()
}
