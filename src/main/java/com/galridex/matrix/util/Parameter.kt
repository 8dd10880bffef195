/*
 * Shared string keys for translations and swatch name and image values.
 */
package com.galridex.matrix.util

interface Parameter {
    companion object {
        const val TRANSLATIONS = "translations"

        const val SWATCH_NAME = "swatchName"

        const val SWATCH_IMAGE = "swatchImage"
    }
}
