/*
 * Drives the file browser. It loads the user's sandboxes as top-level folders, lists a folder's
 * metadata as sorted rows, and downloads a chosen file into a cache file before the view opens it.
 * Each job is an Rx stream that shows refreshing or progress through mView and sends errors to the
 * view's handlers. Every subscription goes into one CompositeDisposable, which unsubscribe clears.
 * While userInfoRepository reports that a login is needed, loads do nothing.
 */
package norravio.android.cad.ui.norravio

import android.content.Intent
import android.os.Handler
import android.text.TextUtils

import com.CADViewerUtils

import io.reactivex.Flowable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

import java.io.File

import norravio.android.cad.App
import norravio.android.cad.R
import norravio.android.cad.data.UserInfoRepository
import norravio.android.cad.data.bean.NorravioFile
import norravio.android.cad.utils.FileUtil
import norravio.android.cad.utils.NumberUtils
import norravio.android.cad.utils.schedulers.SchedulerProvider
import norravio.android.cad.utils.sort.NorravioFileComparator
import norravio.android.sdk.DownloadProgressListener
import norravio.android.sdk.module.Metadata
import norravio.android.sdk.module.Sandbox
import norravio.android.sdk.util.MetadataUtils

class NorravioFilesPresenter(
    internal val mView: NorravioContract.View,
    internal val filesRepository: NorravioFilesRepository,
    private val userInfoRepository: UserInfoRepository
) : NorravioContract.Presenter {

    private val compositeDisposable = CompositeDisposable()

    init {
        mView.setPresenter(this)
    }

    override fun subscribe() {

    }

    override fun loadMainDirectories() {
        // Without a login nothing is fetched and no refresh indicator appears.
        if (userInfoRepository.needLogin()) return

        // doFinally hides the refresh indicator after success, error or disposal alike. The
        // conversion runs inside map, so its exceptions also reach handleLoadFilesError.
        val disposable = filesRepository.fetchUserInfo()
            .map { it.sandboxes }
            .observeOn(SchedulerProvider.ui())
            .doOnSubscribe { mView.showRefreshing() }
            .doFinally { mView.hideRefreshing() }
            .map { sandboxListToNorravioFiles(it) }
            .subscribe({ files -> mView.showFiles(files) },
                { e ->
                    mView.handleLoadFilesError(e)
                    e.printStackTrace()
                })
        compositeDisposable.add(disposable)

    }

    /** The unnamed sandbox is the user's own folder; it stays first, the rest are sorted. */
    private fun sandboxListToNorravioFiles(sandboxes: List<Sandbox>): MutableList<NorravioFile> {
        val files = mutableListOf<NorravioFile>()
        for (sandbox in sandboxes) {
            val norravioFile = NorravioFile.buildWithSandbox(sandbox)
            if (TextUtils.isEmpty(sandbox.name)) {
                norravioFile.name = App.context.getString(R.string.my_norravio_folder)
                files.add(0, norravioFile)
            } else
                files.add(norravioFile)
        }
        // The unnamed sandbox was put at index 0, so it is lifted out, the rest are sorted, and it
        // is put back first. An empty list makes first() throw, which is reported as a load error.
        val norravio = files.first()
        files.removeAt(0)
        files.sortWith(NorravioFileComparator())
        files.add(0, norravio)
        return files
    }

    /** Orders folders first, then CAD files, then everything else (unsorted). */
    private fun metadataListToNorravioFiles(metadataSet: List<Metadata>, sandbox: Sandbox): MutableList<NorravioFile> {
        val folders = mutableListOf<NorravioFile>()
        val cads = mutableListOf<NorravioFile>()
        val others = mutableListOf<NorravioFile>()
        for (metadata in metadataSet) {
            val file = NorravioFile.buildWithMetadata(sandbox, metadata)
            if (file.isDirectory) {
                folders.add(file)
            } else if (matches(metadata)) {
                cads.add(file)
            } else {
                others.add(file)
            }
        }
        folders.sortWith(NorravioFileComparator())
        cads.sortWith(NorravioFileComparator())
        // The folders list is reused as the result: folders, then CAD files, then others in their
        // original order.
        folders.addAll(cads)
        folders.addAll(others)
        return folders
    }

    private fun matches(metadata: Metadata): Boolean {
        if (MetadataUtils.isDirectory(metadata)) return true
        if (MetadataUtils.isFile(metadata) && CADViewerUtils.isCADFile(MetadataUtils.getDisplayName(metadata))) {
            return true
        }
        return false
    }

    override fun loadFiles(norravioFile: NorravioFile) {
        if (userInfoRepository.needLogin()) return

        if (norravioFile.isSyncDirectory) {
            if (norravioFile.name == App.context.getString(R.string.norravio_root_directory)) {
                loadMainDirectories()
                return
            }
        }

        val disposable = filesRepository.listDirectories(norravioFile.sandbox, norravioFile.absolutePath)
            .observeOn(SchedulerProvider.ui())
            .doOnSubscribe { mView.showRefreshing() }
            .doFinally { mView.hideRefreshing() }
            .map { metadataSet -> metadataListToNorravioFiles(metadataSet, norravioFile.sandbox) }
            .subscribe({ mView.showFiles(it) }, { e -> mView.handleLoadFilesError(e) })

        compositeDisposable.add(disposable)

    }

    override fun updateApi() {
        filesRepository.updateApi()
    }

    override fun checkoutFile(norravioFile: NorravioFile): Disposable {
        // Handler() binds to the calling thread's Looper, so this must be called on a thread that
        // has one, such as the main thread.
        val handler = Handler()

        // The !! throws on the calling thread, before any stream exists, if no cache file is
        // returned.
        val uniqueCacheFile = FileUtil.getUniqueCacheFile(norravioFile)!!
        // lateinit lets the progress callback read the Disposable, which is assigned only once
        // subscribe returns.
        lateinit var disposable: Disposable
        disposable = Flowable.just(uniqueCacheFile)
            .subscribeOn(SchedulerProvider.io())
            .doOnNext { cacheFile ->
                // Already cached files are opened without downloading again
                if (cacheFile.exists()) return@doOnNext
                // Runs on the io scheduler. An exception from the download fails the stream and
                // goes to the error handler below.
                filesRepository.downloadFile(norravioFile, uniqueCacheFile, object : DownloadProgressListener {
                    override fun update(bytesRead: Long, contentLength: Long) {
                        val percent = NumberUtils.getPercent(bytesRead, contentLength)
                        // Progress callbacks may arrive off the main thread, so they are posted
                        // through the handler. One that runs after the result, an error or a
                        // cancel (all of which dispose) would show the dialog again: it is dropped.
                        handler.post {
                            if (!disposable.isDisposed) mView.showDownloadProgress(percent.toInt())
                        }
                    }
                })
            }
            .observeOn(SchedulerProvider.ui())
            .subscribe({ cacheFile: File ->
                mView.hideDownloadProgress()
                // The progress dialog is closed before the view opens the file, whether it was
                // downloaded or already cached.
                mView.viewCadFile(cacheFile)
            }, { e ->
                e.printStackTrace()
                mView.hideDownloadProgress()
                mView.handleDownloadError(e)
            })

        compositeDisposable.add(disposable)

        // The same Disposable is also in compositeDisposable, so either the caller or unsubscribe
        // can cancel it.
        return disposable
    }

    override fun saveUserInfo(data: Intent?) {
        // A null Intent saves nothing.
        if (data != null) {
            val username = data.getStringExtra("extra.USERNAME")
            val authToken = data.getStringExtra("extra.AUTH_TOKEN")
            userInfoRepository.saveUsernameAndToken(username, authToken)
            userInfoRepository.saveBaseUrl(data.getStringExtra("extra.SERVER_URL"))
            // updateApi runs only after the username, token and base URL are stored.
            updateApi()
        }
    }

    override fun showLogin() {
        if (userInfoRepository.needLogin()) {
            mView.showLogin()
        }
    }

    override fun unsubscribe() {
        // clear disposes every subscription but keeps the composite usable, so later loads can
        // still be added.
        compositeDisposable.clear()
    }
}
