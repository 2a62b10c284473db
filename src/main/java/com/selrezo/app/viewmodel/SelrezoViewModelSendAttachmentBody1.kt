package com.selrezo.app.viewmodel

import java.io.File

/**
 * Returns null for no file, else whether deletion succeeded.
 */
private fun deleteFile(f: File?) = f?.delete()
