// Stand-in for Google Play services' CancellationToken (see Task.java): the app passes none.
package com.google.android.gms.tasks;

public abstract class CancellationToken {}
