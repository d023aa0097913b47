package com.pelviza.addp.utils;

/**
 * Base of the objects that travel through the ADDP event dispatcher ({@code Event}).
 */
public class Decoratable<K, V> {

}
