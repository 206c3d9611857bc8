/*
 * Marker type joining the registry and options callbacks into one interface.
 */
package app.glide;

@Deprecated
public interface CombinedGlideModule extends RegistryGlideModule, OptionsGlideModule {}
