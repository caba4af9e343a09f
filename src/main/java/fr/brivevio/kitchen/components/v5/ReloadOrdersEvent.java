/*
 * Carries no fields; only its type tells it apart from other events.
 */
package fr.brivevio.kitchen.components.v5;

public class ReloadOrdersEvent {
}
