/*
 * Keeps selected positions in a sorted set and has the adapter redraw after each change. Single
 * changes notify one item, and bulk changes notify the whole list.
 */
package com.zenvevia.tst.apps.util

import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView

/** The selected rows of a list; the listener hears the number selected after each change. */
class SelectionHelper<T, VH : RecyclerView.ViewHolder>(private val adapter: ListAdapter<T, VH>) {

    /**
     * The set holds positions, not items, and is sorted, so selectedPositions and selectedItems
     * come out in list order.
     */
    private val positions = sortedSetOf<Int>()
    private var listener: ((Int) -> Unit)? = null

    fun setSelectionListener(listener: (Int) -> Unit) {
        this.listener = listener
    }

    fun isSelected(position: Int): Boolean = position in positions

    fun select(position: Int, selected: Boolean) {
        if (selected) positions.add(position) else positions.remove(position)
        adapter.notifyItemChanged(position)
        // The listener hears the count even when nothing changed, e.g. when an already selected
        // row is selected again.
        listener?.invoke(positions.size)
    }

    fun toggle(position: Int) = select(position, !isSelected(position))

    fun selectAll() = changeAll { positions.addAll(0 until adapter.itemCount) }

    fun clearSelection() = changeAll { positions.clear() }

    fun selectedPositions(): List<Int> = positions.toList()

    /**
     * Positions at or past itemCount are skipped, so after the list shrinks this can return fewer
     * entries than selectedPositions.
     */
    fun selectedItems(): List<T> = positions.filter { it < adapter.itemCount }.map { adapter.currentList[it] }

    private fun changeAll(change: () -> Unit) {
        change()
        adapter.notifyDataSetChanged()
        listener?.invoke(positions.size)
    }
}
