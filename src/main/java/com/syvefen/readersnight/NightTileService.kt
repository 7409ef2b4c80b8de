package com.syvefen.readersnight

import android.content.Intent
import android.net.Uri
import android.provider.Settings
import android.service.quicksettings.Tile
import android.service.quicksettings.TileService

/** The quick-settings tile: shows whether the filter is on, and a tap switches it. */
class NightTileService : TileService() {
    override fun onStartListening() = show()

    override fun onClick() {
        // Nothing can act yet: open the overlay permission page, as the screens do.
        if (!Filter.toggle(this)) {
            @Suppress("DEPRECATION")
            startActivityAndCollapse(
                Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:$packageName"))
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK),
            )
        }
        show()
    }

    private fun show() {
        val tile = qsTile ?: return
        tile.label = getString(R.string.tile_label)
        tile.state = if (Filter.isOn(this)) Tile.STATE_ACTIVE else Tile.STATE_INACTIVE
        tile.updateTile()
    }
}
