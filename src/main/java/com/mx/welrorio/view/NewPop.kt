/*
 * Fills the dialog's list from HomeViewModel in a fixed order: the adapter is attached first, then
 * the latest-places LiveData is observed, and only then is loadLatest asked to fetch, so the first
 * answer already has an observer and a list to go into.
 */
package com.mx.welrorio.view

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.mx.welrorio.R
import com.mx.welrorio.adapter.NewPopAdapter
import com.mx.welrorio.viewmodel.HomeViewModel

/**
 * First-run popup (shown while MMKV "isNew" is not set): a list of the latest places; tapping one
 * opens it and sets "isNew" (see NewPopAdapter).
 */
class NewPop : DialogFragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.dialog_new_pop, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val adapter = NewPopAdapter(this)
        view.findViewById<RecyclerView>(R.id.new_pop_rv).apply {
            layoutManager = LinearLayoutManager(context)
            this.adapter = adapter
        }
        // ViewModelProvider(this) gives this dialog its own HomeViewModel, separate from any
        // instance held by another owner.
        val viewModel = ViewModelProvider(this).get(HomeViewModel::class.java)
        // Observing with viewLifecycleOwner stops updates once the dialog's view is destroyed;
        // each update replaces the whole list.
        viewModel.getLatestList().observe(viewLifecycleOwner) { adapter.replaceData(it) }
        viewModel.loadLatest()
    }
}
