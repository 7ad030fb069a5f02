/*
 * Declares an empty final class with no fields or methods.
 */
package it.obvedor.wynote.adapters;

public final class MenuComposizioneAdapter$$ExternalSyntheticStaticInterfaceCall1 {}
