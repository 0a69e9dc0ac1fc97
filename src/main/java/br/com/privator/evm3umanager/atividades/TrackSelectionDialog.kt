/*
 * Builds a single-choice list of every track the player's renderers can select. On a pick, it
 * overrides that renderer's selection with the chosen track. Build the dialog with create(), since
 * that sets the track selector the dialog reads; hasTracks lets a caller check first that there is
 * anything to list.
 */
package br.com.privator.evm3umanager.atividades

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import br.com.privator.evm3umanager.ads.R
import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector
import com.google.android.exoplayer2.ui.DefaultTrackNameProvider

/**
 * Lists the video, audio and text tracks of what is playing and makes the one picked the
 * selection of its renderer.
 */
class TrackSelectionDialog : DialogFragment() {

    private lateinit var trackSelector: DefaultTrackSelector
    private var onDismissListener: DialogInterface.OnDismissListener? = null

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Throws when no track info is mapped yet, which is also the case where hasTracks reports
        // false.
        val info = trackSelector.currentMappedTrackInfo!!
        val nameProvider = DefaultTrackNameProvider(resources)
        val names = mutableListOf<String>()
        // renderer, group and track of each name
        val tracks = mutableListOf<IntArray>()
        // names and tracks grow in step, so the index the list reports maps back to its triple.
        // For example, a video renderer 0 with two tracks and an audio renderer 1 with one track
        // give [0,0,0], [0,0,1] and [1,0,0]; picking the third entry overrides renderer 1, group
        // 0, track 0.
        for (renderer in selectableRenderers(trackSelector)) {
            val groups = info.getTrackGroups(renderer)
            for (group in 0 until groups.length) {
                for (track in 0 until groups[group].length) {
                    names.add(nameProvider.getTrackName(groups[group].getFormat(track)))
                    tracks.add(intArrayOf(renderer, group, track))
                }
            }
        }
        return AlertDialog.Builder(requireContext())
            .setTitle(R.string.track_selection_titulo)
            .setItems(names.toTypedArray()) { _, which ->
                val (renderer, group, track) = tracks[which]
                // The renderer is enabled again in case it had been turned off, and is then pinned
                // to the chosen group and track.
                trackSelector.setParameters(
                    trackSelector.buildUponParameters()
                        .setRendererDisabled(renderer, false)
                        .setSelectionOverride(renderer, info.getTrackGroups(renderer), DefaultTrackSelector.SelectionOverride(group, track))
                )
            }
            .create()
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        onDismissListener?.onDismiss(dialog)
    }

    companion object {
        private fun selectableRenderers(trackSelector: DefaultTrackSelector): List<Int> {
            val info = trackSelector.currentMappedTrackInfo ?: return emptyList()
            return (0 until info.rendererCount).filter {
                // Only video, audio and text renderers with at least one track group count.
                info.getRendererType(it) in intArrayOf(C.TRACK_TYPE_VIDEO, C.TRACK_TYPE_AUDIO, C.TRACK_TYPE_TEXT) &&
                    info.getTrackGroups(it).length > 0
            }
        }

        fun hasTracks(trackSelector: DefaultTrackSelector) = selectableRenderers(trackSelector).isNotEmpty()

        fun create(trackSelector: DefaultTrackSelector, onDismissListener: DialogInterface.OnDismissListener) =
            TrackSelectionDialog().apply {
                this.trackSelector = trackSelector
                this.onDismissListener = onDismissListener
            }
    }
}
