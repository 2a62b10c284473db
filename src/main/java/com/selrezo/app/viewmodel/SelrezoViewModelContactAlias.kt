/*
 * Forwards a contact's alias for an id straight to the API client.
 */
package com.selrezo.app.viewmodel

private suspend fun SelrezoViewModel.setContactAliasFor(id: String, name: String) { apiClient.setContactAlias(id, name) }
