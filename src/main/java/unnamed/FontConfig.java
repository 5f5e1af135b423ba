/*
 * An emoji font configuration: the loader that fetches the font.
 */
package unnamed;

public final class FontConfig {
    public final FontMetadataLoader loader;

    public FontConfig(FontMetadataLoader loader) {
        this.loader = loader;
    }
}
