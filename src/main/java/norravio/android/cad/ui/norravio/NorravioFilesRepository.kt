/*
 * Wraps the two API clients for the Cloud page. fetchUserInfo and listDirectories return Flowables
 * that run on the io scheduler, while downloadFile blocks the calling thread. Every listing and
 * download request carries the sandbox id, as a decimal string, together with its magic. updateApi
 * swaps both clients, and any call made afterwards uses the new ones.
 */
package norravio.android.cad.ui.norravio

import io.reactivex.Flowable

import java.io.File

import norravio.android.cad.Injection
import norravio.android.cad.data.bean.NorravioFile
import norravio.android.cad.utils.schedulers.SchedulerProvider
import norravio.android.sdk.ApiManager
import norravio.android.sdk.DownloadProgressListener
import norravio.android.sdk.NorravioApi
import norravio.android.sdk.NorravioDownloadFileApi
import norravio.android.sdk.module.Metadata
import norravio.android.sdk.module.Sandbox
import norravio.android.sdk.module.UserInfo

import retrofit2.HttpException

/** The cloud drive as the Cloud page sees it: the user's spaces, folder listings and downloads. */
class NorravioFilesRepository(private var api: NorravioApi, private var downloadApi: NorravioDownloadFileApi) {

    fun fetchUserInfo(): Flowable<UserInfo> = api.getUserInfoV2().subscribeOn(SchedulerProvider.io())

    /** The entries of [path] in [sandbox]; a refused request ends the Flowable with its error. */
    fun listDirectories(sandbox: Sandbox, path: String): Flowable<List<Metadata>> =
        Flowable.fromCallable {
            // execute blocks, which is why the call runs inside fromCallable on the io scheduler.
            // Any exception thrown here ends the Flowable with that error.
            val response = api.getMetadataList(sandbox.sandboxId.toString(), sandbox.magic, path, null, null).execute()
            if (!response.isSuccessful) throw HttpException(response)
            // A successful response with no body throws NullPointerException here, which also ends
            // the Flowable with an error.
            response.body()!!.content
        }.subscribeOn(SchedulerProvider.io())

    /**
     * Blocking: writes the file's bytes into [file]. When the download fails or is interrupted the
     * partial [file] is deleted, so it is never taken for a cached copy.
     */
    fun downloadFile(norravioFile: NorravioFile, file: File, listener: DownloadProgressListener) {
        try {
            // If the file has no metadata, an empty hash is sent.
            downloadApi.downloadFile(norravioFile.sandbox.sandboxId.toString(), norravioFile.sandbox.magic,
                norravioFile.absolutePath, norravioFile.metadata?.hash ?: "", file, listener)
        } catch (e: Exception) {
            // The same exception is rethrown after the delete, so callers still see the failure.
            file.delete()
            throw e
        }
    }

    /** Drops the cached API clients and takes new ones, built with the stored server and token. */
    fun updateApi() {
        ApiManager.forceReleaseApis()
        api = Injection.provideNorravioAPI()
        downloadApi = Injection.provideNorravioDownloadAPI()
    }
}
