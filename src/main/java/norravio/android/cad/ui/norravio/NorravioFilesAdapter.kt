/*
 * Binds each NorravioFile to an item_file row. Folders get the folder icon and files get an icon
 * chosen by suffix. A file with any other suffix is disabled and greyed out. Files show their
 * update time and size next to a name that is not centered, while folders hide both fields and
 * center the name.
 */
package norravio.android.cad.ui.norravio

import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

import norravio.android.cad.R
import norravio.android.cad.data.bean.NorravioFile

class NorravioFilesAdapter : BaseQuickAdapter<NorravioFile, BaseViewHolder>(R.layout.item_file) {

    override fun convert(helper: BaseViewHolder, items: NorravioFile) {
        helper.setText(R.id.fileName, items.name)

        var iconRes = 0
        var disable = false
        if (items.isDirectory) {
            iconRes = R.drawable.icon_folder
        } else {
            // Only these four CAD suffixes (any case, as CADViewerUtils.isCADFile) get an icon.
            // Any other file shows the unknown icon and is disabled.
            when (items.suffix.lowercase()) {
                ".dwt" -> iconRes = R.drawable.icon_dwt
                ".dwg" -> iconRes = R.drawable.icon_dwg
                ".dws" -> iconRes = R.drawable.icon_dws
                ".dwf" -> iconRes = R.drawable.icon_dwf
                else -> {
                    // For example, a ".txt" suffix reaches this branch, so the row gets the
                    // unknown icon and is disabled.
                    iconRes = R.drawable.unknown
                    disable = true
                }
            }
        }

        helper.setImageResource(R.id.fileIcon, iconRes)

        // Rows are recycled, so both branches set the enabled state and the text color; otherwise
        // a reused row would keep a previous item's look.
        if (disable) {
            helper.itemView.isEnabled = false
            helper.setTextColor(R.id.fileName, ContextCompat.getColor(helper.itemView.context, android.R.color.tertiary_text_dark))
        } else {
            helper.itemView.isEnabled = true
            helper.setTextColor(R.id.fileName, ContextCompat.getColor(helper.itemView.context, android.R.color.primary_text_light))
        }

        val fileName = helper.getView<TextView>(R.id.fileName)
        val params = fileName.layoutParams as RelativeLayout.LayoutParams
        if (items.isFile) {
            // In this BaseViewHolder, setGone(id, true) makes the view visible, so files show both
            // fields.
            helper.setGone(R.id.fileUpdateTime, true).setGone(R.id.fileSize, true)
            helper.setText(R.id.fileUpdateTime, items.updateTime).setText(R.id.fileSize, items.fileSize)
            params.removeRule(RelativeLayout.CENTER_IN_PARENT)
            fileName.layoutParams = params
        } else {
            helper.setGone(R.id.fileUpdateTime, false).setGone(R.id.fileSize, false)
            // A recycled row may have lost this rule as a file row, so folders add it again.
            params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE)
            fileName.layoutParams = params
        }
    }
}
