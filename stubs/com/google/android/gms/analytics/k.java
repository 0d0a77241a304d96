/*
 * Stand-in: the tracker under the name the app's code gets it by (see Tracker).
 */
package com.google.android.gms.analytics;

public class k extends Tracker {
}
