/*
 * Event with no fields. The orders controller posts it when it receives RepaginateOrdersEvent.
 */
package fr.brivevio.kitchen.components.AlternateView;

public class ReloadOrdersEvent {}
