/*
 * Event with no fields. The orders controller's handler for it restores the original padding.
 */
package fr.brivevio.kitchen.components.AlternateView;

public class HideRightBarTimeEvent {
}
