/*
 * Loads the file list from FileEntitiesRepository and drives the view with the result. Progress
 * shows on subscribe, results arrive on the UI scheduler, and progress hides once the stream
 * succeeds or fails. Each load's disposable joins one shared composite, which unsubscribe clears
 * to cancel pending loads.
 */
package norravio.android.cad.ui.files

import android.content.Context

import io.reactivex.disposables.CompositeDisposable

import norravio.android.cad.data.FileEntitiesRepository
import norravio.android.cad.utils.schedulers.SchedulerProvider

class FilesPresenter(private val mView: FilesContract.View
) : FilesContract.Presenter {

    private val compositeDisposable = CompositeDisposable()

    init {
        // The view gets its presenter as soon as this object is constructed.
        mView.setPresenter(this)
    }

    override fun loadFiles(context: Context) {
        // doOnSubscribe sits after observeOn, so showProgress runs on the subscribing thread;
        // doFinally and the results run on the UI scheduler.
        val disposable = FileEntitiesRepository.listFilesOf(context)
                .observeOn(SchedulerProvider.ui())
                .doOnSubscribe { mView.showProgress() }
                .doFinally { mView.hideProgress() }
                .subscribe({
                    // An empty list shows the no-file state; an error passes on only its message,
                    // which may be null.
                    if (it.isEmpty()) {
                        mView.showNoFile()
                    } else {
                        mView.showFiles(it)
                    }
                }, { mView.showLoadFilesError(it.message) })
        compositeDisposable.add(disposable)
    }

    override fun subscribe() {
    }

    override fun unsubscribe() {
        // clear disposes the held loads but keeps the composite usable, so loadFiles still works
        // afterwards.
        compositeDisposable.clear()
    }

}
