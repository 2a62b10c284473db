/*
 * Deletes a non-null file and returns whether that worked; null input gives null.
 */
package com.selrezo.app.viewmodel

import java.io.File

internal fun deleteQuietly(f: File?) = f?.delete()
