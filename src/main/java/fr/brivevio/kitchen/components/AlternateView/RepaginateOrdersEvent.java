/*
 * Event with no fields. The orders controller answers it by posting ReloadOrdersEvent.
 */
package fr.brivevio.kitchen.components.AlternateView;

public class RepaginateOrdersEvent {}
