/*
 * Adds nothing to ManifestMetaReader, and being final it cannot be extended.
 */
package com.priledor.style.picscollage;

public final class ConfigManager extends ManifestMetaReader {
}
