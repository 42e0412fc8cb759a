/*
 * Lets the user pick a sound for a home-screen widget being configured. It reads the widget id
 * from the launching intent and closes if there is none, then fills a list with sounds loaded from
 * a raw resource, filtered against the favorite ids held by the view model.
 */
package com.sm.soundsandringtones.widget

import android.appwidget.AppWidgetManager
import android.os.Bundle
import android.view.View
import android.widget.Button
import androidx.activity.enableEdgeToEdge
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.ViewCompat
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.sm.funnysounds.R
import com.sm.soundsandringtones.helper.viewmodels.FavoritesViewModel
import com.sm.soundsandringtones.main.Utils
import data.SoundsRepository
import listeners.InsetsListener
import listeners.SelectListener
import model.SoundItem
import selection.BackButtonClickListener
import selection.WidgetSelectObserver
import selection.WidgetSoundAdapter
import theme.ThemeSetup

class WidgetSelectActivity : AppCompatActivity() {

	lateinit var viewModel : FavoritesViewModel

	companion object {

		const val invalidWidgetId = AppWidgetManager.INVALID_APPWIDGET_ID
	}

	/**
	 * Stays invalid unless the launching intent carries the widget id extra.
	 */
	var appWidgetId = invalidWidgetId

	override fun onCreate(savedInstanceState : Bundle?) {
		super.onCreate(savedInstanceState)
		enableEdgeToEdge()
		@Suppress("DEPRECATION")
		window.decorView.systemUiVisibility = 0
		setContentView(R.layout.widget_select_activity)

		window.statusBarColor = Utils.getThemeColor(this, R.attr.colorSurface)

		ThemeSetup.apply(this)

		ViewCompat.setOnApplyWindowInsetsListener(findViewById<View>(R.id.widget_select_activity_layout_wrapper), InsetsListener(1))

		// Set before any early exit, so leaving the screen or the finish below reports
		// cancellation to the widget host.
		setResult(RESULT_CANCELED)

		viewModel = ViewModelProvider(this)[FavoritesViewModel::class.java]
		viewModel.favorites.observe(this, WidgetSelectObserver())

		intent.extras?.let { appWidgetId = it.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, invalidWidgetId) }
		// Missing extras or a missing key both leave the invalid id, so setup stops here.
		if (appWidgetId == invalidWidgetId) return finish()

		findViewById<Button>(R.id.widget_select_activity_back_button).setOnClickListener(BackButtonClickListener(this, 0))
		// Assigned only when a valid widget id arrived; reading it after the early finish would
		// throw.
		recyclerView = findViewById(R.id.widget_select_activity_recycler_view)
		recyclerView.layoutManager = LinearLayoutManager(this)
		val adapter = WidgetSoundAdapter(this, viewModel, SelectListener(this, 1))
		recyclerView.adapter = adapter

		val soundItems = SoundsRepository(this).loadSounds(R.raw.data)
		adapter.items.run{
			clear()
			// Flagged items are listed only when their id is among the saved favorites
			addAll(soundItems.filter { it.locked && it.ressId in viewModel.favoriteIds() || !it.locked })
		}
		// The whole list was replaced, so the adapter is told to redraw every row.
		adapter.notifyDataSetChanged()
	}

	lateinit var recyclerView : RecyclerView
}
