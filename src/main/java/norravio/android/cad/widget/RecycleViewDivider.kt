/*
 * An item decoration that reserves space after each item in getItemOffsets and paints the divider
 * into that space in onDraw. Both skip the last adapter item, and both do nothing until a drawable
 * is set. Any orientation other than LinearLayoutManager.VERTICAL is handled as horizontal.
 */
package norravio.android.cad.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

/**
 * Draws the drawable set with setDrawable between the rows (VERTICAL) or columns (HORIZONTAL) of a
 * list, inset by the margins set with setMargins. Nothing is drawn after the last item.
 */
class RecycleViewDivider(context: Context?, private val orientation: Int) : RecyclerView.ItemDecoration() {

    private var divider: Drawable? = null
    private var marginLeft = 0
    private var marginTop = 0
    private var marginRight = 0
    private var marginBottom = 0

    fun setDrawable(drawable: Drawable) {
        divider = drawable
    }

    fun setMargins(left: Int, top: Int, right: Int, bottom: Int) {
        marginLeft = left
        marginTop = top
        marginRight = right
        marginBottom = bottom
    }

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val d = divider
        if (d == null || isLast(view, parent)) {
            outRect.set(0, 0, 0, 0)
        } else if (orientation == LinearLayoutManager.VERTICAL) {
            // The space below each row is marginTop + the drawable's height + marginBottom; for
            // example, 4 + 2 + 4 gives 10 px.
            outRect.set(0, 0, 0, marginTop + d.intrinsicHeight + marginBottom)
        } else {
            // The space to the right of each column is marginLeft + the drawable's width +
            // marginRight.
            outRect.set(0, 0, marginLeft + d.intrinsicWidth + marginRight, 0)
        }
    }

    override fun onDraw(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        val d = divider ?: return
        for (i in 0 until parent.childCount) {
            val child = parent.getChildAt(i)
            if (isLast(child, parent)) continue
            val params = child.layoutParams as RecyclerView.LayoutParams
            if (orientation == LinearLayoutManager.VERTICAL) {
                // Starts below the child's own layout margin and follows its translation, so the
                // divider moves with an animating row; then marginTop is added.
                val top = child.bottom + params.bottomMargin + Math.round(child.translationY) + marginTop
                // The divider spans the list's width inside its padding, less the side margins.
                d.setBounds(parent.paddingLeft + marginLeft, top,
                    parent.width - parent.paddingRight - marginRight, top + d.intrinsicHeight)
            } else {
                // Horizontal version of the vertical case: starts after the child's right margin
                // and translation, then adds marginLeft.
                val left = child.right + params.rightMargin + Math.round(child.translationX) + marginLeft
                d.setBounds(left, parent.paddingTop + marginTop,
                    left + d.intrinsicWidth, parent.height - parent.paddingBottom - marginBottom)
            }
            d.draw(c)
        }
    }

    private fun isLast(view: View, parent: RecyclerView): Boolean {
        val position = parent.getChildAdapterPosition(view)
        // A view with no adapter position, such as one being removed, counts as last and gets no
        // divider. With no adapter, the item count is taken as 0.
        return position == RecyclerView.NO_POSITION || position == (parent.adapter?.itemCount ?: 0) - 1
    }
}
