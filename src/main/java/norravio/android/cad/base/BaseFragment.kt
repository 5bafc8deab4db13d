/*
 * Base fragment that subscribes its presenter on resume and unsubscribes it on pause, and passes
 * resume, pause, hidden-state and visible-hint changes to the app log tracker before the framework
 * handles them.
 */
package norravio.android.cad.base

import androidx.fragment.app.Fragment

import com.bytedance.applog.tracker.Tracker

import norravio.android.cad.base.BasePresenter
import norravio.android.cad.base.BaseView

abstract class BaseFragment<P : BasePresenter> : Fragment(), BaseView<P> {

    protected var isFirst = true
    /**
     * Must be set through setPresenter before the first onResume, since reading an unset lateinit
     * property throws.
     */
    protected lateinit var mPresenter : P

    override fun onResume() {
        Tracker.onResume(this)
        super.onResume()
        mPresenter.subscribe()
    }


    override fun onPause() {
        Tracker.onPause(this)
        super.onPause()
        mPresenter.unsubscribe()
    }

    override fun setPresenter(presenter: P) {
        mPresenter = presenter
    }


    override fun onHiddenChanged(hidden: Boolean) {
        Tracker.onHiddenChanged(this, hidden)

        super.onHiddenChanged(hidden)
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        Tracker.setUserVisibleHint(this, isVisibleToUser)

        super.setUserVisibleHint(isVisibleToUser)
    }
}
