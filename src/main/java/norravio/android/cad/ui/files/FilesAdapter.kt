/*
 * Binds each FileEntity to a file-list row. It chooses an icon from the directory flag and suffix,
 * then fills in the name, modification date and size, both read from the entity's underlying file.
 */
package norravio.android.cad.ui.files

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

import norravio.android.cad.R
import norravio.android.cad.data.bean.FileEntity
import norravio.android.cad.utils.TimeUtils

import org.apache.commons.io.FileUtils

class FilesAdapter : BaseQuickAdapter<FileEntity, BaseViewHolder>(R.layout.item_local_cad_file, null) {

    override fun convert(helper: BaseViewHolder, item: FileEntity) {
        // Directories always get the folder icon. Suffixes match exactly, dot and case included,
        // so ".DWG" or any unknown suffix falls back to the dwg icon.
        val icon = if (item.isDirectory) R.drawable.icon_folder else when (item.suffix) {
            ".dwt" -> R.drawable.icon_dwt
            ".dwg" -> R.drawable.icon_dwg
            ".dwf" -> R.drawable.icon_dwf
            ".dws" -> R.drawable.icon_dws
            else -> R.drawable.icon_dwg
        }
        // Date and size are read from the File on every bind, so they reflect the disk at scroll
        // time. byteCountToDisplaySize rounds down to whole units, so 1500 bytes shows as "1 KB".
        helper.setText(R.id.fileName, item.name)
                .setImageResource(R.id.fileIcon, icon)
                .setText(R.id.fileModifiedDate, TimeUtils.getReadableDate(item.file.lastModified()))
                .setText(R.id.fileSize, FileUtils.byteCountToDisplaySize(item.file.length()))
    }

}
