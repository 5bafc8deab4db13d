/*
 * Lists CAD files on shared storage. listFilesOf wraps the lookup in a Flowable that runs it on
 * the io scheduler. getLocalCADFiles asks MediaStore for entries whose path ends with one of the
 * configured extensions, newest modified first. Only paths that still exist on disk become
 * FileEntity items. A null cursor or a failed query reaches the subscriber as an error.
 */
package norravio.android.cad.data

import android.content.Context
import android.provider.MediaStore

import io.reactivex.Flowable

import java.io.File

import com.CADViewerUtils

import norravio.android.cad.data.bean.FileEntity
import norravio.android.cad.utils.schedulers.SchedulerProvider

object FileEntitiesRepository {
    fun listFilesOf(context: Context): Flowable<List<FileEntity>> {
        return Flowable.just(context)
            .subscribeOn(SchedulerProvider.io())
            .map {
                getLocalCADFiles(it, CADViewerUtils.CAD_FILE_EXTENSION)
            }
    }


    private fun getLocalCADFiles(context: Context, fileExtension: Array<String>): List<FileEntity> {
        val cadFiles = ArrayList<FileEntity>()
        val contentResolver = context.contentResolver
        val columns = arrayOf(
            MediaStore.Files.FileColumns._ID,
            MediaStore.Files.FileColumns.DATA
        )
        // One LIKE pattern per extension, so an extension ext becomes %ext and matches any path
        // ending in it.
        val extensionSelection = Array(fileExtension.size) {
            "%" + fileExtension[it]
        }

        var selection = MediaStore.Files.FileColumns.DATA + " like ?"
        for (item in fileExtension) {
            selection += " or " + MediaStore.Files.FileColumns.DATA + " like ?"
        }
        try {
            // A null cursor is turned into an exception, so it takes the same error path as a
            // failed query.
            contentResolver.query(
                MediaStore.Files.getContentUri("external"),
                columns,
                selection,
                extensionSelection,
                MediaStore.Files.FileColumns.DATE_MODIFIED + " DESC"
            )?.use { cursor ->
                val columnPath = cursor.getColumnIndex(MediaStore.Files.FileColumns.DATA)
                while (cursor.moveToNext()) {
                    val path = cursor.getString(columnPath)
                    val file = File(path)
                    // Index rows can point at files that were since deleted, so only paths found
                    // on disk are kept.
                    if (file.exists()) {
                        val cadFile = FileEntity(file)
                        cadFiles.add(cadFile)
                    }
                }
            } ?: throw NullPointerException()
        } catch (e: Exception) {
            // Errors are logged and passed on, so the caller shows a load error, not an empty list.
            e.printStackTrace()
            throw e
        }
        return cadFiles
    }

}
