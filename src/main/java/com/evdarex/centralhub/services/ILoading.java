/*
 * Declares a pair of calls that show and hide a loading indicator.
 */
package com.evdarex.centralhub.services;

public interface ILoading {
    void showLoading();
    void hideLoading();
}
