/*
 * Binds each FileEntity in the recent-files grid to a card showing its name, its size and
 * last-modified time read from the file on disk, and a preview image loaded from the thumbnail
 * folder by absolute path and name.
 */
package norravio.android.cad.ui.recentlyfile

import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import norravio.android.cad.R
import norravio.android.cad.data.bean.FileEntity
import norravio.android.cad.utils.ImageLoaderUtil
import norravio.android.cad.utils.TimeUtils
import org.apache.commons.io.FileUtils

class RecentFilesAdapter : BaseQuickAdapter<FileEntity, BaseViewHolder>(
  R.layout.item_recent_file, null) {

  override fun convert(helper: BaseViewHolder, item: FileEntity) {
    // Size and time are read from item.file every time a card is bound, so they reflect the disk
    // at bind time rather than at load time.
    helper.setText(R.id.tv_file_name, item.name)
      .setText(R.id.tv_file_size, FileUtils.byteCountToDisplaySize(item.file.length()))
      .setText(R.id.tv_file_modify_time,
        TimeUtils.getReadableDate(item.file.lastModified()))

    ImageLoaderUtil
      .getInstance()
      .loadImageFromThumbnailFolder(mContext, helper.getView<ImageView>(R.id.iv_file_preview),
        item.absolutePath,
        item.name)
  }
}
