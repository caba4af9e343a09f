package fr.brivevio.kitchen.components;

/**
 * Called when a LazyModal is hidden; the builder gives access to the modal's controller.
 */
public interface EventHiddenModal {

    public void onHidden();

    public void onHidden(AppLoaderBuilder builder);
}
