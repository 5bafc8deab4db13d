/*
 * Loads the recent-file list from the repository on an io thread and sends the result to the view
 * on the ui thread. On the first subscription, it also starts a one-time copy of bundled sample
 * drawings into the cache and recent list. Both pipelines are held in one CompositeDisposable,
 * which unsubscribe clears.
 */
package norravio.android.cad.ui.recentlyfile

import io.reactivex.Flowable
import io.reactivex.disposables.CompositeDisposable
import norravio.android.cad.App
import norravio.android.cad.data.RecentFilesRepository
import norravio.android.cad.data.UserInfoRepository
import norravio.android.cad.data.bean.FileEntity
import norravio.android.cad.utils.FileUtil
import norravio.android.cad.utils.schedulers.SchedulerProvider
import org.apache.commons.io.FileUtils

class RecentFilesPresenter(private val mView: RecentFilesContract.View) : RecentFilesContract.Presenter {
  private val compositeDisposable = CompositeDisposable()

  init {
    mView.setPresenter(this)
  }

  override fun subscribe() {
    loadFiles()
  }

  override fun loadFiles() {
    val disposable = RecentFilesRepository
      .getInstance()
      .allRecentlyOpenedFile
      .subscribeOn(SchedulerProvider.io())
      .observeOn(SchedulerProvider.ui())
      .doOnSubscribe {
        // Sample seeding runs as its own io subscription and is not awaited, so this query may
        // finish before the samples are saved.
        loadSamples()
      }
      .doFinally { }
      .subscribe({ result ->
        if (result.isEmpty()) {
          mView.showEmptyPage()
        } else {
          mView.showFiles(result)
        }
        // The loading indicator is cleared on both the success and the error path.
        mView.showLoading(false)

      }, {
        mView.showLoadFilesError(it.message)
        mView.showLoading(false)
      })
    compositeDisposable.add(disposable)
  }

  private fun loadSamples() {
    if (UserInfoRepository.getInstance().hasShownSamples()) return

    // Indices run from 0 to 3 inclusive, so sample0 to sample3 are copied, four files.
    val lastSampleIndex = 3
    val sampleName = "sample"
    val sampleExt = ".dwg"
    val disposable = Flowable.just(ArrayList<FileEntity>())
      .subscribeOn(SchedulerProvider.io())
      .doOnNext {
        if (lastSampleIndex < 0) return@doOnNext
        var i = 0
        while (true) {
          val ins = App.context.assets.open("$sampleName${i}$sampleExt")
          val sampleFile = FileUtil.getCacheFile("$sampleName${i}")
          // An existing cached copy is neither overwritten nor re-added; its asset stream is just
          // closed.
          if (!sampleFile.exists()) {
            FileUtils.copyInputStreamToFile(ins, sampleFile)
            val fileEntity = FileEntity(sampleFile)
            it.add(fileEntity)
            RecentFilesRepository.getInstance().saveRecentlyOpenedFile(fileEntity)
          } else ins.close()
          if (i == lastSampleIndex) break
          i++
        }
      }
      .doOnComplete {
        // The flag is set only after the whole loop completes, so a failed copy lets a later load
        // try again.
        UserInfoRepository.getInstance().setHasShownSamples(true)
      }
      .subscribe()
    compositeDisposable.add(disposable)
  }

  override fun unsubscribe() {
    // Clearing disposes both pipelines but leaves the container usable for later loads.
    compositeDisposable.clear()
  }
}
