package com.evdarex.sliao.ui.main;

/**
 * Empty final class with no fields, methods or state of its own.
 */
public final class MainActivity$11$$ExternalSyntheticBackport0 {}
