package com.zenvevia.tst.apps.viewmodel

import android.app.Application
import android.graphics.drawable.Drawable
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import androidx.lifecycle.viewModelScope
import com.zenvevia.tst.apps.AppRepository
import com.zenvevia.tst.apps.extensions.Tagged
import com.zenvevia.tst.apps.extensions.createLiveData
import com.zenvevia.tst.apps.extensions.logError
import com.zenvevia.tst.apps.extensions.logMessage
import com.zenvevia.tst.apps.resource.Resource
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

abstract class BaseViewModel(app: Application) : AndroidViewModel(app), Tagged {
	@JvmField protected val application = app
	override fun getLogTag(): String = "BaseViewModel"

	// the app repository
	protected val repository = AppRepository(application)

	// status of if a progress operation is running
	val progressing = createLiveData(MutableLiveData(), false)

	// status of if information is loading
	val loading = createLiveData(MutableLiveData(), false)

	// overlay status and its drawable
	val overlay = createLiveData(MutableLiveData<Pair<Boolean, Drawable?>>(), false to null)

	// observe error messages
	val errorMessage = MutableLiveData<Resource<String>>()

	// the load state derived from [loading]
	val state: LiveData<LoadState> = Transformations.map(loading) { isLoading ->
		when (isLoading) {
			// With usesEmptyState() false, state is CONTENT whether loading is true or false.
			true -> if (usesEmptyState()) LoadState.LOADING else LoadState.CONTENT
			else -> if (usesEmptyState()) LoadState.NO_ITEMS else LoadState.CONTENT
		}
	}

	/**
	 * Wraps a [viewModelScope] block with loading status
	 */
	fun runLoad(block: suspend () -> Unit): Job {
		logMessage("runLoad")
		return viewModelScope.launch {
			try {
				// viewModelScope runs on the main thread, so LiveData.value can be set directly
				// here.
				loading.value = true
				block()
			} catch (e: CancellationException) {
				// Rethrown so cancellation still ends the coroutine; otherwise the Throwable catch
				// below would swallow it and report it as an error.
				throw e
			} catch (t: Throwable) {
				logError(this@BaseViewModel, t, "runLoad failed.")
				// A throwable with a null message is reported as "Error".
				errorMessage.value = Resource(Resource.Status.ERROR, t.message ?: "Error")
			} finally {
				// Runs on success, failure and cancellation, so loading never stays true after the
				// job ends.
				loading.value = false
			}
		}
	}

	/**
	 * Wraps a [viewModelScope] block with progressing status
	 */
	fun runProgress(showOverlay: Boolean = false, block: suspend () -> Unit): Job {
		logMessage("runProgress")
		return viewModelScope.launch {
			try {
				progressing.value = true;
				if (showOverlay) overlay.value = true to null
				block()
			} catch (e: CancellationException) {
				throw e
			} catch (t: Throwable) {
				logError(this@BaseViewModel, t, "runProgress failed.")
				errorMessage.value = Resource(Resource.Status.ERROR, t.message ?: "Error")
			} finally {
				progressing.value = false
				// re-emits the current loading value so observers refresh
				if (showOverlay) loading.value = loading.value
				// The overlay is cleared only when this run showed it, so a run without an overlay
				// leaves another run's overlay alone.
				if (showOverlay) overlay.value = false to null
			}
		}
	}

	/**
	 * Runs the block on the IO dispatcher and returns its result
	 */
	suspend fun <T> background(block: suspend () -> T): T {
		// Only the block runs on IO. The caller resumes on its own dispatcher, so it can set
		// LiveData values once this returns.
		return withContext(Dispatchers.IO) {
			block()
		}
	}

	/**
		* The flag indicating if [ViewModel] should use an empty state or not
		*
		* `true` means that the [state] variable should use [LoadState.LOADING] and [LoadState.NO_ITEMS]
		* `false` means that the [state] variable will be set to [LoadState.CONTENT] regardless of the [loading] flag
		*
		* @return the flag indicating if [ViewModel] should use an empty state or not
	*/
	open fun usesEmptyState() = true

	/**
	 * Enum holding values of the possible states
	 *
	 * [LOADING] when the dataset is loading
	 * [NO_ITEMS] when the dataset has loaded, but has no items
	 * [CONTENT] when the content of the dataset has loaded
	*/
	enum class LoadState { LOADING, NO_ITEMS, CONTENT }
}
